package appfor.city.classes.objects.response;

/**
 * Answer carrying one text, e.g. the registration number of an ESC complaint.
 */
public class TextResponse extends ResponseObject {
    /**
     * Stays null when the answer carries no text.
     */
    public String data;
}
