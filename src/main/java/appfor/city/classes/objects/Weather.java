/*
 * One weather entry with date, day name, description, icons, a long code and temperature text.
 */
package appfor.city.classes.objects;

public class Weather {
	public String date_format = "";
	public String day_name = "";
	public String description = "";
	public String icon = "";
	public long code = 0;
	public String icon_pdf = "";
	public String temperature = "";
}
