/*
 * Describes a downloadable document and derives from its fields a download URL and a
 * human-readable size.
 */
package appfor.city.classes.objects;

import appfor.city.classes.Helper;

import java.text.DecimalFormat;

public class Document {
	public String document_name;
	public String document_url;
	public Long document_file_size;
	public int document_id;

	public String getDocument() {
		if (!Helper.isStringEmpty(document_url)) {
			return document_url;
		}
		return "https://backend.townhub.example/data/documents/" + document_id + "/" + document_name;
	}

	/**
	 * Divides by the largest power of 1024 not above the size and keeps at most one decimal, e.g.
	 * 1536 gives a log ratio of 1.06, group 1, "1.5 kB"; 1023 stays "1,023 B"; zero or less gives
	 * "0" with no unit.
	 */
	public String readableFileSize() {
		if (document_file_size <= 0) return "0";
		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(document_file_size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(document_file_size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
}
