/*
 * One extra contact entry whose string fields all default to empty, never null.
 */
package appfor.city.classes.objects;

public class AdvancedContact {
	public String name = "";
	public String phone = "";
	public String landline = "";
	public String email = "";
	public String body = "";
	public String image = "";
}
