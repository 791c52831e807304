/*
 * Drives the app the way a user launching it would. It builds the splash activity, waits for it to
 * finish, and builds the main activity from the intent the splash started. Once the first
 * fragment's content view is shown, it prints each tab's label and every visible title text in
 * that fragment. Finally it lays the window's decor view out at 1080 by 1920, draws it into a
 * bitmap and writes that bitmap as a PNG under target.
 */
package appfor.city;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.activities.SplashScreenActivity;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start of the README's "Run" (not a test; surefire leaves it out): taps the app's icon,
 * prints what the main screen shows and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash starts the next activity and finishes itself, so the started intent is read
        // only after isFinishing turns true.
        waitUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Right after setup the fragment list may still be empty. Checking its size first keeps
        // get(0) from throwing while the first page is still being created.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().size() > 0
                && main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.content).isShown());

        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab: " + tabs.getTabAt(i).getText());
        printTitles(main.getSupportFragmentManager().getFragments().get(0).getView());

        View screen = main.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the bitmap's size whatever the display size is.
        // Layout must follow measure, and both must come before draw, or the view draws with no
        // size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If the target folder does not exist, the
        // stream constructor throws and nothing is saved.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Walks the view tree depth first and prints a line for each shown TextView with the title id.
     * isShown also checks every ancestor, so rows inside hidden containers are skipped.
     */
    private static void printTitles(View view) {
        if (view instanceof TextView && view.getId() == R.id.title && view.isShown())
            System.out.println("Home: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTitles(((ViewGroup) view).getChildAt(i));
    }
}
