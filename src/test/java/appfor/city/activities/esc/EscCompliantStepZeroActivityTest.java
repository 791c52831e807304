/*
 * Checks the yes/no questions shown before a complaint. A no answer shows that question's
 * explanation and keeps send hidden, and send appears only after both questions are answered yes.
 * Tapping send then starts EscCompliantActivity and finishes this screen.
 */
package appfor.city.activities.esc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EscCompliantStepZeroActivityTest extends AppTest {

    @Test
    public void answersDecideWhetherComplaintOpens() {
        EscCompliantStepZeroActivity activity = Robolectric.buildActivity(EscCompliantStepZeroActivity.class).setup().get();
        LinearLayout questions = activity.findViewById(R.id.questions);
        // Both questions load after setup, so the test waits for the two rows.
        waitUntil(() -> questions.getChildCount() == 2);
        View first = questions.getChildAt(0);
        View second = questions.getChildAt(1);
        TextView explanation = first.findViewById(R.id.description);
        assertEquals("Kontaktovali ste predajcu?", ((TextView) first.findViewById(R.id.title)).getText().toString());

        first.findViewById(R.id.no).performClick();
        // The explanation belongs to the first question and shows after its no answer.
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals("Najprv sa obráťte na predajcu a dajte mu možnosť vec vyriešiť.", explanation.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());

        first.findViewById(R.id.yes).performClick();
        // the second question is still unanswered
        assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());
        second.findViewById(R.id.yes).performClick();
        // The yes answer hides the explanation left by the earlier no.
        assertEquals(View.GONE, explanation.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send).getVisibility());

        activity.findViewById(R.id.send).performClick();
        assertEquals(EscCompliantActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Finishing the step screen means back navigation from the complaint does not return to
        // it.
        assertTrue(activity.isFinishing());
    }
}
