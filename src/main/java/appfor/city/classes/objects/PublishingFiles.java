/*
 * File metadata with id and size held as strings; Item.migratePublishingFilesToDocuments parses
 * them into Document fields.
 */
package appfor.city.classes.objects;

public class PublishingFiles {
	public String advertisement_file_id;
	public String advertisement_file_name;
	public String advertisement_file_size;
	public String advertisement_file_size_formatted;

	public String advertisement_title;
	public String advertisement_note;
	public String url;
}
