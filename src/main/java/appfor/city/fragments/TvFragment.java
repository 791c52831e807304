/*
 * Shows the partner's TV screen: it reloads the partner from the "partner" preference when one is
 * stored, then sets up the start button according to the partner's stream link.
 */
package appfor.city.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;

import com.google.gson.Gson;

public class TvFragment extends Fragment {

    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_tv, container, false);

        activity = (BaseActivity) getActivity();

        // When stored partner JSON exists, it replaces activity.partner; otherwise the partner
        // already held by the activity is used as it is.
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(activity, "partner", "")))
            activity.partner = new Gson().fromJson(SharedData.getFromPrefString(activity, "partner", ""), Partner.class);

        // A link that contains "youtu.be" or "youtube" anywhere counts as YouTube and is opened
        // with ACTION_VIEW, so the system chooses the app. Any other non-empty link gets an inert
        // button, and no link hides the button while stream_not_found stays as the layout has it.
        if (activity.partner.tv.tv_stream_link != null && (activity.partner.tv.tv_stream_link.contains("youtu.be") || activity.partner.tv.tv_stream_link.contains("youtube"))) {
            v.findViewById(R.id.stream_not_found).setVisibility(View.GONE);

            v.findViewById(R.id.start).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.partner.tv.tv_stream_link))));
        } else if (!Helper.isStringEmpty(activity.partner.tv.tv_stream_link)) {
            v.findViewById(R.id.stream_not_found).setVisibility(View.GONE);

            // Non-YouTube streams have no player, the button does nothing
            v.findViewById(R.id.start).setOnClickListener(view -> {
            });
        } else
            v.findViewById(R.id.start).setVisibility(View.GONE);

        return v;
    }
}
