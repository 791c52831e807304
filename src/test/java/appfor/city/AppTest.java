package appfor.city;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import appfor.city.activities.SplashScreenActivity;
import appfor.city.demo.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: starts the backend replacement (stubs/backend) once per test run as its own
 * process, and waits for the app's Retrofit callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Retrofit and OkHttp pick their Android platform (callbacks on the main looper) from this;
        // the JVM ignores -Djava.vm.name on the command line, so it is set here
        System.setProperty("java.vm.name", "Dalvik");
        // a system property, because each Robolectric sandbox loads this class anew
        if (System.getProperty("backend.started") == null) {
            // Set before the start, so a failed start is not retried by each later sandbox.
            System.setProperty("backend.started", "1");
            // A server already listening on port 443 is reused, not started again.
            if (!listening()) startBackend();
        }
    }

    /** Android creates the manifest's providers when the app starts; Robolectric leaves that to the test. */
    @Before
    public void createProviders() {
        // Picasso takes its context from this provider. The authority is the app id followed by
        // Picasso's provider name.
        Robolectric.setupContentProvider(PicassoProvider.class, "appfor.city.demo.com.squareup.picasso");
    }

    private static void startBackend() {
        try {
            String dir = System.getProperty("backend.dir");
            // Runs the backend source file directly, with Gson on the class path. The arguments
            // are port 443, the keystore, its password and the seed data. Output goes to a log
            // next to the keystore, since the test output does not show it.
            Process backend = new ProcessBuilder("java", "-cp", System.getProperty("backend.gson"),
                    dir + "/CityBackend.java", "443", System.getProperty("backend.keystore"), "changeit",
                    dir + "/seed.json")
                    .redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("backend.keystore") + ".log"))
                    .start();
            // The backend is stopped when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            // Waits up to 60 s, polling every 200 ms, and stops early if the process dies.
            long end = System.currentTimeMillis() + 60000;
            while (!listening() && backend.isAlive() && System.currentTimeMillis() < end) Thread.sleep(200);
            // Checked once more, so a dead or slow backend fails here with a clear message.
            assertTrue("backend replacement did not start", listening());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // 500 ms connect timeout; any failure counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Taps the app's icon; the splash screen stores the partner. Returns the intent it opens MainActivity with. */
    protected static Intent startApp() {
        // setup runs the splash through create, start and resume, so it begins its work.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Retrofit callbacks arrive on the main looper, so the looper has to run until the splash
        // finishes.
        waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    protected static void setOffline() {
        // With no active network the app sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Text of the latest dialog when it is an alert (BaseActivity.alert), else null. */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs without this view give null.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.dialog_alert_text);
        return text == null ? null : text.getText().toString();
    }

    /** What the backend replacement received, by endpoint (GET /api/_debug/store). */
    protected static JsonObject store() throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("https://app.townportal.example/api/_debug/store").openStream())) {
            // The store's content sits under data, like the app's answers.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The latest request the replacement received on an endpoint, or null. */
    protected static JsonObject lastReceived(String endpoint) {
        try {
            JsonArray all = store().getAsJsonArray(endpoint);
            // The latest request is the last element; an endpoint with no entry gives null.
            return all == null ? null : all.get(all.size() - 1).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers the picker the activity started last with a 1x1 PNG from the gallery; returns the picker's intent. */
    protected static Intent answerPicker(Activity activity) {
        // The shadow resolver serves the bytes registered for this Uri to whoever opens it.
        Uri uri = Uri.parse("content://media/external/images/media/8");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")));
        // The started intent is needed so receiveResult can route the answer back to the same
        // request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answered as a single gallery pick through data, with no clipData.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return picker;
    }

    /** Runs the main looper (virtual time included) until the condition holds, for at most 20 s. */
    protected static void waitUntil(BooleanSupplier done) {
        // 20 s of wall time, not virtual time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances virtual time by 100 ms, so posted delays run without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives network threads time to post their answers to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
