/*
 * Carries one Item as the answer's data, null until set.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

public class ItemResponse extends ResponseObject {
    public Item data;
}
