package appfor.city.classes.objects;

/**
 * A title and value pair shown in item details.
 */
public class Properties {

	/**
	 * JSON
	 * title: nazov
	 * value: hodnota
	 */
	public String title;
	public String value;
}
