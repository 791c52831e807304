/*
 * Checks the consumer tab's two buttons. The test selects the tab by its label, waits until the
 * EscFragment has a view, then clicks each button and reads which activity class was started.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.activities.esc.EscCompliantStepZeroActivity;
import appfor.city.activities.esc.EscQuestionActivity;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EscFragmentTest extends AppTest {

    @Test
    public void buttonsOpenQuestionAndComplaint() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Matching by label keeps the test independent of the tab's position.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Spotrebiteľ".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // Selecting a tab may attach the fragment later, so the test waits for one with a view
        // before reading it.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EscFragment && f.getView() != null));
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EscFragment).findFirst().get().getView();

        tab.findViewById(R.id.question).performClick();
        assertEquals(EscQuestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.compliant).performClick();
        assertEquals(EscCompliantStepZeroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
