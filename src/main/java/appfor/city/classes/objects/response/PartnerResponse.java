/*
 * Carries one Partner as the answer's data, null until set.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Partner;

public class PartnerResponse extends ResponseObject {
    public Partner data;
}
