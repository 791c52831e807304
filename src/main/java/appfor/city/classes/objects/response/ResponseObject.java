package appfor.city.classes.objects.response;

/**
 * Base of the API answers; error holds the server's message on a failed call.
 */
public class ResponseObject {
    /**
     * Stays null when the answer has no error field.
     */
    public String error;
}
