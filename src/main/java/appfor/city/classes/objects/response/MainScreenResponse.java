package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of general/main_screen: top news, upcoming events and latest news.
 */
public class MainScreenResponse extends ResponseObject {
    /**
     * The wrapper and its lists start empty, so a missing section reads as no items, not null.
     */
    public MainScreen data = new MainScreen();

    public static class MainScreen {
        public List<Item> top = new ArrayList<>();
        public List<Item> events = new ArrayList<>();
        public List<Item> news = new ArrayList<>();
    }
}
