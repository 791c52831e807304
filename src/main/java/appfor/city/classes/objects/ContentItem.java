/*
 * A content menu node; childs nests further nodes, and type and link default to "page" and "link".
 */
package appfor.city.classes.objects;

import java.util.ArrayList;
import java.util.List;

public class ContentItem {
	public String title = "";
	public String type = "page";
	public String link = "link";
	public int id;
	public List<ContentItem> childs = new ArrayList<>();
}
