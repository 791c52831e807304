/*
 * Declares an empty class; Viewer.view returns new instances of it.
 */
package appfor.city.classes.reality;

public class ObjectViewer {
}
