package appfor.city.classes.objects;

/**
 * Partner's TV stream (Partner.tv).
 */
public class Tv {
	/**
	 * Stays empty, not null, when the parsed data has no link.
	 */
	public String tv_stream_link = "";
}
