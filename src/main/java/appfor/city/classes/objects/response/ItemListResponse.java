/*
 * Carries a list of Items as the answer's data, initially empty.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemListResponse extends ResponseObject {
    public List<Item> data = new ArrayList<>();
}
