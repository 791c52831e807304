/*
 * Shows one motion passed as JSON in the "data" extra, read-only. Title, description and date are
 * always set; the title image loads only when title_image is true, and the answer section,
 * rendered into a WebView by Helper.setDescription, appears only with a non-empty answer.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

public class MotionDetailActivity extends BaseActivity {

    Item data = new Item();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion);
        setColors();
        setLoading();
        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
        data = gson.fromJson(getIntent().getStringExtra("data"), Item.class);
        ((TextView) findViewById(R.id.title)).setText(data.title);
        // title_image is only a flag; the image itself comes from portal_image.
        if (data.title_image)
            imageLoader.load(data.portal_image, (ImageView) findViewById(R.id.title_image), null, false, 0);
        ((TextView) findViewById(R.id.description)).setText(data.description);
        // The author line is tied to the answer, not to the author field: without an answer it is
        // hidden.
        if (!Helper.isStringEmpty(data.answer)) {
            ((TextView) findViewById(R.id.author)).setText(data.author);
        } else {
            findViewById(R.id.author).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.create_date)).setText(data.create_date);
        // An empty answer hides both the answer view and its heading.
        if (!Helper.isStringEmpty(data.answer)) {
            Helper.setDescription(data.answer, this, (WebView) findViewById(R.id.answer));
        } else {
            findViewById(R.id.answer).setVisibility(View.GONE);
            findViewById(R.id.answer_title).setVisibility(View.GONE);
        }
    }
}
