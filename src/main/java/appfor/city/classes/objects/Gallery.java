/*
 * One gallery image as an id with large, medium and small image strings.
 */
package appfor.city.classes.objects;

public class Gallery {
	public int id;
	public String large;
	public String medium;
	public String small;
}
