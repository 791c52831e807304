/*
 * Contact details for the town, with extra contact entries in advanced and a separate mayor block
 * whose mayor_block int defaults to 0.
 */
package appfor.city.classes.objects;

import java.util.ArrayList;
import java.util.List;

public class Contact {
	public String address = "";
	public String phone = "";
	public String email = "";
	public String note = "";
	public String facebook = "";
	public List<AdvancedContact> advanced = new ArrayList<>();
	public int mayor_block = 0;
	public String mayor_name = "";
	public String mayor_title = "";
	public String mayor_image = "";
}
