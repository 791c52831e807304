/*
 * Shows the contact tab: fetches one Contact from the API and fills address, phone, email, a list
 * of advanced contacts and an HTML note. onCreateView inflates the layout, keeps the host
 * BaseActivity and calls getData, whose success callback hands the response to setData. setData
 * hides each block whose field is empty, wires taps that copy values to the clipboard through
 * addToClipboard, and inflates one row per advanced contact with dial and mail actions. onResume
 * recolours the note WebView in dark mode, using the rootView set by onCreateView.
 */
package appfor.city.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.AdvancedContact;
import appfor.city.classes.objects.Contact;
import appfor.city.classes.objects.response.ContactResponse;
import appfor.city.demo.R;

import java.util.Objects;

public class ContactFragment extends Fragment {

    private View rootView;
    private BaseActivity activity;

    public ContactFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_contact, container,
                false);
        // The host must be a BaseActivity; its API methods, image loader and dialogs are used
        // here.
        activity = (BaseActivity) getActivity();
        getData();
        return rootView;
    }

    public void getData() {
        // Requested without an online check; any failure arrives in onFailure with its message.
        activity.methods.contact().enqueue(new CustomCallback<ContactResponse>() {
            @Override
            public void onSuccess(ContactResponse response) {
                // The response's data is rendered before the loading indicator is hidden.
                setData(response.data);
                activity.hideLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                // getString needs an attached fragment, so the error alert is shown only while
                // added; hideLoading runs either way.
                if (isAdded()) activity.alert(msg, getString(R.string.error));
                activity.hideLoading();
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dark theme recolours the note WebView background. This runs on every resume, so
        // it is applied again after a theme change.
        if (new ThemeSwitcher(activity).getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
            rootView.findViewById(R.id.webview).setBackgroundColor(new ThemeSwitcher(activity).getBackgroundColor());
        }
    }

    public void setData(final Contact contact) {

        // Each of address, phone and email hides both its block and its divider line when empty,
        // so no gap or stray separator is left.
        if (!Helper.isStringEmpty(contact.address))
            ((TextView) rootView.findViewById(R.id.address)).setText(contact.address);
        else {
            rootView.findViewById(R.id.address_block).setVisibility(View.GONE);
            rootView.findViewById(R.id.address_line).setVisibility(View.GONE);
        }
        if (!Helper.isStringEmpty(contact.phone))
            ((TextView) rootView.findViewById(R.id.phone)).setText(contact.phone);
        else {
            rootView.findViewById(R.id.phone_block).setVisibility(View.GONE);
            rootView.findViewById(R.id.phone_line).setVisibility(View.GONE);
        }

        if (!Helper.isStringEmpty(contact.email))
            ((TextView) rootView.findViewById(R.id.email)).setText(contact.email);
        else {
            rootView.findViewById(R.id.email_block).setVisibility(View.GONE);
            rootView.findViewById(R.id.email_line).setVisibility(View.GONE);
        }

        // Listeners are set even for hidden blocks; a view with visibility GONE receives no taps,
        // so they only fire for values that are shown.
        rootView.findViewById(R.id.address_block).setOnClickListener(view -> addToClipboard(contact.address));
        rootView.findViewById(R.id.phone_block).setOnClickListener(view -> addToClipboard(contact.phone));
        // Same steps as addToClipboard, applied to the email value.
        rootView.findViewById(R.id.email_block).setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("email", contact.email);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
        });
        // An empty advanced list leaves the container with no rows.
        if (contact.advanced.size() > 0) {
            LinearLayout dynamic = (LinearLayout) rootView.findViewById(R.id.advancedContacts);
            for (final AdvancedContact advancedContact : contact.advanced) {
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View tabView = inflater.inflate(R.layout.item_advanced_contact, null);
                // The image is loaded only for a non-empty URL; otherwise the row keeps its layout
                // default.
                if (!Helper.isStringEmpty(advancedContact.image)) {
                    activity.imageLoader.load(advancedContact.image, (ImageView) tabView.findViewById(R.id.image), null, true, 10);
                }
                ((TextView) tabView.findViewById(R.id.name)).setText(Helper.stripHtml(advancedContact.name));
                ((TextView) tabView.findViewById(R.id.description)).setText(Helper.fromHtml(advancedContact.body));
                ((TextView) tabView.findViewById(R.id.phone)).setText(Helper.stripHtml(advancedContact.phone));
                ((TextView) tabView.findViewById(R.id.phone_line)).setText(Helper.stripHtml(advancedContact.landline));
                ((TextView) tabView.findViewById(R.id.email)).setText(Helper.stripHtml(advancedContact.email));
                // Tapping the phone opens the dialer with a tel: URI built from the raw field, not
                // the stripped display text, and also copies the number.
                tabView.findViewById(R.id.phone).setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + advancedContact.phone));
                    startActivity(intent);
                    addToClipboard(advancedContact.phone);
                });
                // The landline is only copied, with no dial action.
                tabView.findViewById(R.id.phone_line).setOnClickListener(view -> addToClipboard(advancedContact.landline));
                // Tapping the email opens a mail composer with a mailto: URI and copies the
                // address too.
                tabView.findViewById(R.id.email).setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + advancedContact.email));
                    startActivity(intent);
                    addToClipboard(advancedContact.email);
                });
                // The theme check runs per row, creating a new ThemeSwitcher each time; white text
                // applies only in forced night mode.
                if (new ThemeSwitcher(activity).getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
                    ((TextView) tabView.findViewById(R.id.name)).setTextColor(activity.getColor(R.color.white));
                    ((TextView) tabView.findViewById(R.id.description)).setTextColor(activity.getColor(R.color.white));
                    ((TextView) tabView.findViewById(R.id.phone)).setTextColor(activity.getColor(R.color.white));
                    ((TextView) tabView.findViewById(R.id.phone_line)).setTextColor(activity.getColor(R.color.white));
                    ((TextView) tabView.findViewById(R.id.email)).setTextColor(activity.getColor(R.color.white));
                }
                // Empty fields hide their whole block after text and listeners are set, so each
                // row shows only the values present.
                if (Helper.isStringEmpty(advancedContact.phone))
                    tabView.findViewById(R.id.phone_block).setVisibility(View.GONE);

                if (Helper.isStringEmpty(advancedContact.landline))
                    tabView.findViewById(R.id.phone_line_block).setVisibility(View.GONE);

                if (Helper.isStringEmpty(advancedContact.email))
                    tabView.findViewById(R.id.email_block).setVisibility(View.GONE);

                dynamic.addView(tabView);
            }
        }

        // The note is rendered as HTML through Helper.setDescription; with no note the WebView is
        // hidden.
        if (!Helper.isStringEmpty(contact.note)) {
            Helper.setDescription(contact.note, activity, (WebView) rootView.findViewById(R.id.webview));
        } else {
            rootView.findViewById(R.id.webview).setVisibility(View.GONE);
        }
    }

    /**
     * Copies any value under the clip label email, whatever field it came from, and confirms with
     * a short toast.
     */
    public void addToClipboard(String value) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("email", value);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

}
