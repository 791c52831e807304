/*
 * Shows a multi-level content menu taken from the partner's content_menu and handles back
 * navigation between its levels. onCreateView fills the list through ContentMenuAdapter, which
 * receives this fragment, and routes the back key to onBackPressed. current holds the level shown
 * and prev the level to return to. onBackPressed shows prev, then searches up to three levels of
 * the menu tree for the next parent, and hands back to the activity once prev is empty.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.ContentMenuAdapter;
import appfor.city.classes.objects.ContentItem;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment {
    private ListView list;
    private BaseActivity activity;
    /**
     * Both lists are public and this fragment is passed to the adapter; within this class only
     * onBackPressed reassigns prev.
     */
    public List<ContentItem> current = new ArrayList<>();
    public List<ContentItem> prev = new ArrayList<>();

    public ContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_content, container,
                false);
        activity = (BaseActivity) getActivity();

        current = activity.partner.content_menu;
        list = (ListView) rootView.findViewById(R.id.list);
        // An empty root menu shows the empty view and hides the list.
        if (current.size() > 0) {
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            list.setAdapter(new ContentMenuAdapter(activity, current, ContentFragment.this));
        } else {
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list).setVisibility(View.GONE);
        }

        // The key listener only receives events while the root view holds focus, so it is made
        // focusable and focused first.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up is acted on, so one press moves back one level.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                //consume the event
                onBackPressed();
                return true;
            }

            return false;
        });
        return rootView;
    }


    public void onBackPressed() {
        // Example: root R holds A with childs L1, and L1 holds B with childs L2. Showing L2 with
        // prev L1, back shows L1, finds A.childs equals L1 and sets prev to R; the next back shows
        // R, which equals the root, so prev becomes empty; a third back goes to the activity.
        if (prev.size() > 0) {
            ((ContentMenuAdapter) list.getAdapter()).updateData(prev);
            current = prev;
            if (!current.equals(activity.partner.content_menu)) {
                // find the parent level of the list now shown; a level deeper than the search
                // goes back to the root
                prev = activity.partner.content_menu;
                for (ContentItem check : activity.partner.content_menu) {
                    if (check.childs.size() > 0) {
                        // List.equals compares element by element; a match at the first level
                        // returns at once.
                        if (check.childs.equals(current)) {
                            prev = activity.partner.content_menu;
                            return;
                        }

                        for (ContentItem check1 : check.childs) {
                            if (check1.childs.size() > 0) {
                                if (check1.childs.equals(current)) {
                                    prev = check.childs;
                                    // break leaves only the loop over check.childs; the outer loop
                                    // keeps going.
                                    break;
                                }


                                for (ContentItem check2 : check1.childs) {
                                    if (check2.childs.size() > 0) {
                                        if (check2.childs.equals(current)) {
                                            prev = check1.childs;
                                            break;
                                        }

                                    }
                                }
                            }
                        }

                    }
                }

            } else {
                prev = new ArrayList<>();
            }
        } else {
            activity.onBackPressed();
        }
    }

}
