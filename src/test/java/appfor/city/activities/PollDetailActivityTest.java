/*
 * Checks the poll detail screen for two poll ids: poll 1 records a vote on the first tap and then
 * shows counts, while poll 2 first asks for a phone number and then an SMS code. open builds the
 * activity as the poll list does and waits for the answer rows, and vote taps a row and fills the
 * phone dialog through a MarketDetailActivityTest helper. The last test opens a poll offline and
 * expects the no-connection alert.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PollDetailActivityTest extends AppTest {

    /**
     * The poll and answers fields are set by open, which must run before text or vote is called.
     */
    private PollDetailActivity poll;
    private LinearLayout answers;

    /** Opens a poll as the poll list does (Helper.setItemDetail). */
    private void open(int id) {
        startApp();
        poll = Robolectric.buildActivity(PollDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        answers = poll.findViewById(R.id.answers);
        // The answers load after setup, so reading rows must wait for the first child.
        waitUntil(() -> answers.getChildCount() > 0);
    }

    private String text(int i, int id) {
        return ((TextView) answers.getChildAt(i).findViewById(id)).getText().toString();
    }

    private void vote(int i, String phone) {
        answers.getChildAt(i).performClick();
        MarketDetailActivityTest.answer(R.id.sms_phone, phone);
    }

    @Test
    public void cookiePollVotesAtOnceThenShowsCounts() {
        open(1);
        assertEquals("1) Pri škole", text(0, R.id.title));
        // The vote counts stay hidden until the user has voted.
        assertEquals(View.GONE, answers.getChildAt(0).findViewById(R.id.info).getVisibility());
        answers.getChildAt(0).performClick();
        waitUntil(() -> poll.findViewById(R.id.voted).isShown());
        assertEquals("Ďakujeme za váš hlas.", ShadowToast.getTextOfLatestToast());
        assertEquals("Počet hlasov: 13", text(0, R.id.info));
        assertEquals("Počet hlasov: 8", text(1, R.id.info));
        answers.getChildAt(1).performClick();
        // A tap after voting must not start another vote, so the vote loading dialog stays closed.
        assertFalse(poll.voteLoading.isShowing());
    }

    @Test
    public void smsPollAsksPhoneThenCode() throws Exception {
        open(2);
        // An empty phone number is refused with an alert.
        vote(0, "");
        assertEquals("Vyplňte telefónne číslo.", alertText());
        vote(0, "0900 111 222");
        // The code 1 is expected to be wrong here, and the test waits for the wrong-code alert.
        MarketDetailActivityTest.enterCode("1");
        waitUntil(() -> "Nesprávny overovací kód".equals(alertText()));

        vote(2, "0900 111 222");
        waitUntil(MarketDetailActivityTest::codeAsked);
        // The correct code is read back from what the server received on the send_sms_code
        // request, so the test need not know how the codes are made.
        MarketDetailActivityTest.answer(R.id.sms_code, lastReceived("poll/send_sms_code").get("sent_code").getAsString());
        waitUntil(() -> poll.findViewById(R.id.voted).isShown());
        assertEquals("Počet hlasov: 2", text(2, R.id.info));
        assertEquals("0900 111 222", lastReceived("poll/vote_sms").get("phone").getAsString());
        // The vote carries the answer's own id, 203 for row 2, and not the row index.
        assertEquals("203", lastReceived("poll/vote_sms").get("id").getAsString());
    }

    @Test
    public void offlineAlerts() {
        startApp();
        setOffline();
        Robolectric.buildActivity(PollDetailActivity.class, new Intent().putExtra("id", 1)).setup();
        assertEquals("Nie ste pripojený na internet.", alertText());
    }
}
