/*
 * Carries one Contact as the answer's data, null until set.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Contact;

public class ContactResponse extends ResponseObject {
    public Contact data;
}
