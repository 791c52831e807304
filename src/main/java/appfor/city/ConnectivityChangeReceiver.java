package appfor.city;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appfor.city.activities.NoInternetActivity;
import appfor.city.classes.AppStatus;

/**
 * Opens NoInternetActivity when the connection drops and closes it when the connection is back.
 * Every BaseActivity registers one; SINGLE_TOP | CLEAR_TOP keeps a single offline screen.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NoInternetActivity shown = NoInternetActivity.instance;
        if (!AppStatus.getInstance(context).isOnline()) {
            // Starts the offline screen only when none is up or the shown one is already
            // finishing, so repeated broadcasts while offline do not stack copies.
            if (shown == null || shown.isFinishing())
                context.startActivity(new Intent(context, NoInternetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (shown != null) {
            shown.finish();
            // Cleared here so the next drop opens a new screen.
            NoInternetActivity.instance = null;
        }
    }
}
