/*
 * Gives the device a stable identifier: a random UUID wrapped in fixed text and hashed with MD5 to
 * 32 hex characters. The identifier is stored under "device_unique_id" in the private "appforcity"
 * preferences, so later calls return the same value.
 */
package appfor.city.classes.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceCode {
    private static final String SHARED_ID = "device_unique_id";

    public static String getCode(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("appforcity", Context.MODE_PRIVATE);
        String uniqueID = sharedPrefs.getString(SHARED_ID, "");
        // An empty stored value means no id exists yet; the new one is written with apply.
        if (uniqueID.equals("")) {
            uniqueID = generateId();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(SHARED_ID, uniqueID);
            editor.apply();
        }
        return  uniqueID;
    }

    private static String generateId() {
        String out = "S!@Devel" + UUID.randomUUID() + "APC";
        return  MD5(out);
    }

    private static String MD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Setting bit 8 forces three hex digits so substring(1,3) keeps a leading zero:
                // byte 0x0A gives 0x10A, "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
