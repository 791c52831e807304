/*
 * Checks the TV tab: with the stored stream link, the Start button launches an ACTION_VIEW intent
 * for that URL. With the link emptied or set to null, the button is hidden and the not-found text
 * is shown.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.classes.SharedData;
import appfor.city.demo.R;

import org.junit.Test;

public class TvFragmentTest extends AppTest {

    private static final String LINK = "https://www.youtube.com/watch?v=mestoTV2026";

    @Test
    public void youtubeLinkStartsItsIntentAndNoLinkHidesTheButton() {
        MainActivity main = ContactFragmentTest.main();
        View tv = ContactFragmentTest.tab(main, "TV").getView();
        assertEquals(View.GONE, tv.findViewById(R.id.stream_not_found).getVisibility());
        tv.findViewById(R.id.start).performClick();
        Intent stream = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stream.getAction());
        assertEquals(LINK, stream.getDataString());

        // an empty or missing link
        for (String none : new String[]{"\"\"", "null"}) {
            MainActivity noLink = ContactFragmentTest.main();
            // Rewrites the stored partner JSON, swapping the tv_stream_link string for an empty
            // string or JSON null, before this new activity's TV tab is opened. The regex only
            // matches a quoted value, so it relies on the default data holding one.
            new SharedData().setPrefString(noLink, "partner", SharedData.getFromPrefString(noLink, "partner", "")
                    .replaceAll("\"tv_stream_link\":\"[^\"]*\"", "\"tv_stream_link\":" + none));
            tv = ContactFragmentTest.tab(noLink, "TV").getView();
            assertEquals(View.GONE, tv.findViewById(R.id.start).getVisibility());
            assertEquals(View.VISIBLE, tv.findViewById(R.id.stream_not_found).getVisibility());
        }
    }
}
