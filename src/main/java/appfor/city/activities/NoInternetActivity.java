/*
 * Full-screen notice for lost connectivity: it stores itself in a static field when created and
 * overrides the back button, so a back press cannot close it.
 */
package appfor.city.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import appfor.city.demo.R;

public class NoInternetActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance, reachable from other classes; nothing in this
     * class clears it.
     */
    public static NoInternetActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        instance = this;
    }

    /**
     * Prevent from clicking back
     */
    @Override
    public void onBackPressed() {
    }

}
