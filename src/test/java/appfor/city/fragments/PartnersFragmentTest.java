/*
 * Checks the partners tab. It opens the tab through ContactFragmentTest's helpers, waits for the
 * adapter, and verifies that there are two partners and that clicking the second opens its web
 * link with a view intent.
 */
package appfor.city.fragments;

import static appfor.city.fragments.ContactFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import org.junit.Test;

public class PartnersFragmentTest extends AppTest {

    @Test
    public void partnerRowOpensItsLink() throws Exception {
        MainActivity main = ContactFragmentTest.main();
        ListView list = ContactFragmentTest.tab(main, "Partneri").getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        // A fresh row from the adapter carries its click behaviour, so it can be clicked without
        // being laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kaviareň Na rohu", text(row, R.id.title));
        row.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://app.townportal.example/partneri/kaviaren", link.getDataString());

        // Ends with ContactFragmentTest's leaveBeforeFailure, passing setData as the step to run
        // on the partners fragment.
        ContactFragmentTest.leaveBeforeFailure("Partneri", f -> ((PartnersFragment) f).setData());
    }
}
