/*
 * Delegates every CookieStore call to an in-memory store taken from a fresh CookieManager. After
 * each add or remove, it rewrites the whole preference set from getCookies(), so the saved set
 * mirrors the store. The constructor replays the saved lines into the store with a null URI. Reads
 * never touch the preferences.
 */
package appfor.city.classes.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-memory cookie store whose cookies are also kept in the "cookies" preferences, one
 * Set-Cookie line each, and read back when the store is made.
 */
public class PersistentCookieStore implements CookieStore {
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        // The "Set-Cookie: " prefix makes HttpCookie.parse read each saved line as a header.
        for (String line : prefs.getStringSet("cookies", new HashSet<>()))
            for (HttpCookie cookie : HttpCookie.parse("Set-Cookie: " + line)) store.add(null, cookie);
    }

    private void save() {
        // A new set is built on every save, so a cookie dropped from the store also drops out of
        // the preferences; identical lines collapse into one.
        Set<String> lines = new HashSet<>();
        for (HttpCookie c : store.getCookies())
            lines.add(c.getName() + "=" + c.getValue() + "; Domain=" + c.getDomain() + "; Path=" + c.getPath()
                    + "; Max-Age=" + c.getMaxAge() + (c.getSecure() ? "; Secure" : ""));
        // apply() writes asynchronously, so add and remove return before the preferences reach
        // disk.
        prefs.edit().putStringSet("cookies", lines).apply();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        save();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public boolean removeAll() {
        boolean removed = store.removeAll();
        save();
        return removed;
    }
}
