/*
 * Four text settings, all empty by default, two of them named as HTML.
 */
package appfor.city.classes.objects;

public class Texts {
	public String prefix_motion_t_add_desc_1_html = "";
	public String prefix_motion_t_add_desc_2_html = "";
	public String prefix_motion_t_add = "";
	public String prefix_motion_gdpr_text = "";
}
