/*
 * Shows two buttons that each start one activity, EscQuestionActivity for the question button and
 * EscCompliantStepZeroActivity for the compliant button; the fragment keeps no state of its own.
 */
package appfor.city.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.esc.EscCompliantStepZeroActivity;
import appfor.city.activities.esc.EscQuestionActivity;
import appfor.city.demo.R;

public class EscFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // carga el layout fragment_esc
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_esc, container, false);
        // The host must be a BaseActivity, since its touch listener helper is used on both
        // buttons.
        final BaseActivity activity = (BaseActivity) getActivity();

        // Both buttons get BaseActivity's touch handling before their click handlers are set.
        activity.setTouchListener(v.findViewById(R.id.question));
        activity.setTouchListener(v.findViewById(R.id.compliant));

        v.findViewById(R.id.question).setOnClickListener(c -> {
            startActivity(new Intent(activity, EscQuestionActivity.class));
        });
        v.findViewById(R.id.compliant).setOnClickListener(c -> {
            startActivity(new Intent(activity, EscCompliantStepZeroActivity.class));
        });

        return v;
    }

}
