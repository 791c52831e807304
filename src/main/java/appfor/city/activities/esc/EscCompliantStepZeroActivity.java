/*
 * Fetches a list of yes/no questions from the server, shows each with its title and HTML
 * description, and reveals the send button only once every question has been answered yes.
 * loadQuestions replaces data on success and calls showQuestions, which resets each item's id to 0
 * and wires yes/no buttons that write 1 or 0 back into data and then call showNextButton. The send
 * button opens EscCompliantActivity and finishes this screen.
 */
package appfor.city.activities.esc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EscCompliantStepZeroActivity extends BaseActivity {

    /**
     * Replaced with the server's list on success. Each item's `id` is then overwritten as the
     * answer: 1 means yes, 0 means no or not answered yet.
     */
    List<Item> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Create the Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compliant_zero_step);

        setColors();
        setLoading();

        loadQuestions();
    }

    public void loadQuestions() {

        loading.show();

        methods.escCompliantStepZero().enqueue(new CustomCallback<ItemListResponse>() {
            @Override
            public void onSuccess(ItemListResponse response) {

                data = response.data;
                showQuestions();

                loading.hide();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure showQuestions is not called, so nothing is drawn and data keeps its
                // previous list.
                alert(message, "Error");

                loading.hide();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showQuestions() {

        LinearLayout container = findViewById(R.id.questions);
        container.removeAllViews();

        // With an empty list no buttons exist, so showNextButton is never reached and this code
        // never changes the send button.
        if (data.size() == 0)
            return;

        int arrayPos = 0;
        for (Item item : data) {
            // Unanswered until the user taps yes or no.
            item.id = 0;
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            @SuppressLint("InflateParams") View iView = inflater.inflate(R.layout.item_compliant_question, null);

            TextView titleView = iView.findViewById(R.id.title);
            titleView.setText(item.title);

            TextView descView = iView.findViewById(R.id.description);
            descView.setText(Helper.fromHtml(item.description));

            // The loop index is copied to an effectively final local so each lambda writes its own
            // item; for three items, the buttons of the second row write data.get(1).
            int finalArrayPos = arrayPos;
            iView.findViewById(R.id.yes).setOnClickListener(v -> {
                descView.setVisibility(View.GONE);
                data.get(finalArrayPos).id = 1;

                showNextButton();
            });

            iView.findViewById(R.id.no).setOnClickListener(v -> {
                // A no shows the description and sets 0, which hides the send button again if it
                // was visible.
                descView.setVisibility(View.VISIBLE);
                data.get(finalArrayPos).id = 0;

                showNextButton();
            });

            container.addView(iView);

            arrayPos++;
        }
    }

    private void showNextButton() {

        boolean prepared = true;
        for (Item singleData : data) {
            // A no and an unanswered item (reset to 0 when shown) both block the button.
            if (singleData.id == 0) {
                prepared = false;
                break;
            }
        }

        findViewById(R.id.send).setVisibility(prepared ? View.VISIBLE : View.GONE);
        // The listener is set again on each answer; each call replaces the previous one, so a
        // single handler exists.
        findViewById(R.id.send).setOnClickListener(v -> {
            Intent i = new Intent(this, EscCompliantActivity.class);
            startActivity(i);
            finish();
        });
    }
}
