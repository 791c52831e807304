/*
 * Prefix settings with image and logo strings; prefix_active defaults to 1.
 */
package appfor.city.classes.objects;

public class MoPrefix {
	public String prefix_default_image = "";
	public String prefix_default_image_motion = "";
	public String prefix_logo_url_svg = "";
	public int prefix_active = 1;
}
