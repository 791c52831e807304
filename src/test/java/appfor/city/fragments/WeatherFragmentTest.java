/*
 * Checks that the weather tab lists four days and that row 1 is tomorrow, shown with its Slovak
 * weekday, its d.M.yyyy date, its condition and its temperature; it then passes setData to
 * leaveBeforeFailure.
 */
package appfor.city.fragments;

import static appfor.city.fragments.ContactFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

public class WeatherFragmentTest extends AppTest {

    @Test
    public void weatherTabShowsDaysFromToday() throws Exception {
        ListView list = ContactFragmentTest.tab(ContactFragmentTest.main(), "Počasie").getView().findViewById(R.id.list);
        // The adapter appears only once the data is loaded, so the test waits for it.
        waitUntil(() -> list.getAdapter() != null);

        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Expected values are computed from today's date, so they follow the day the test runs.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertEquals(tomorrow.getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("sk")), text(row, R.id.title).toLowerCase());
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("d.M.yyyy")) + " - Oblačno", text(row, R.id.description));
        assertEquals("2°C", text(row, R.id.temperature));

        ContactFragmentTest.leaveBeforeFailure("Počasie", f -> ((WeatherFragment) f).setData());
    }
}
