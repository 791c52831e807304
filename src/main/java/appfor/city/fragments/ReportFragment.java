/*
 * Shows a report form: the user picks a group in a spinner, fills in email, name and message, and
 * sends it. onCreateView loads the groups into a SpinAdapter. The spinner's selection listener
 * keeps selectedGroup current and shows that group's description. send checks the connection and
 * each field in turn, stopping at the first problem, then posts the report and clears the fields
 * on success. The loading dialog is shown at the start of each request and hidden on every exit
 * path.
 */
package appfor.city.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.demo.R;

import java.util.List;

public class ReportFragment extends Fragment {

  private View                   rootView;
  private BaseActivity           activity;
  /**
   * A blank Item until the spinner reports a selection; send reads its id as is.
   */
  Item selectedGroup = new Item();

  @SuppressLint("ResourceType")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @SuppressLint("ResourceType")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_tab_report, container, false);
    activity = (BaseActivity) getActivity();
    // Hidden again by either callback of the groups request.
    activity.loading.show();

    activity.methods.reportGroups().enqueue(new CustomCallback<ItemListResponse>() {
      @Override
      public void onSuccess(ItemListResponse response) {
        SpinAdapter adapter = new SpinAdapter(activity, android.R.layout.simple_spinner_item, response.data);
        // Views are looked up through the activity, so the fragment's layout must be attached when
        // the response arrives.
        Spinner       spinner = activity.findViewById(R.id.report_group_id);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The description view is shown only for groups that have a description.
            selectedGroup = adapter.getItem(position);

            TextView text = activity.findViewById(R.id.report_group_description);

            if (Helper.isStringEmpty(selectedGroup.description)) {
              text.setVisibility(View.GONE);
            } else {
              text.setVisibility(View.VISIBLE);
              text.setText(selectedGroup.description);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
        // Selects the first group explicitly, so selectedGroup and its description are set without
        // user action.
        spinner.setSelection(0);

        activity.hideLoading();

        // The whole group block is hidden when the server returns no groups.
        if (response.data == null || response.data.size() == 0) {
          activity.findViewById(R.id.report_group).setVisibility(View.GONE);
        } else {
          activity.findViewById(R.id.report_group).setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailure(int code, String errorMessage) {
        if (isAdded()) activity.alert(errorMessage, getString(R.string.error));
        activity.hideLoading();
      }
    });

    rootView.findViewById(R.id.send).setOnClickListener(v -> send());

    return rootView;
  }

  /**
   * The loading dialog goes up first, and each failed check hides it before returning. Checks run
   * in order: connection, email, name, message, so only the first problem is reported.
   */
  public void send() {
    activity.loading.show();

    // The group is read at send time, so the latest spinner choice is used.
    int    selectedGroupId = selectedGroup.id;
    String email           = ((EditText) rootView.findViewById(R.id.report_email)).getText().toString();
    String name            = ((EditText) rootView.findViewById(R.id.report_name)).getText().toString();
    String reportMessage   = ((EditText) rootView.findViewById(R.id.report_message)).getText().toString();

    if (!AppStatus.getInstance(activity).isOnline()) {
      activity.alert(getString(R.string.report_error_connect), getString(R.string.error));
      activity.hideLoading();
      return;
    }

    if (Helper.isStringEmpty(email)) {
      activity.alert(getString(R.string.report_error_email), getString(R.string.error));
      activity.hideLoading();
      return;
    }

    if (Helper.isStringEmpty(name)) {
      activity.alert(getString(R.string.report_error_name), getString(R.string.error));
      activity.hideLoading();
      return;
    }

    if (Helper.isStringEmpty(reportMessage)) {
      activity.alert(getString(R.string.report_error_message), getString(R.string.error));
      activity.hideLoading();
      return;
    }

    // The request carries the group id and the three text values exactly as typed.
    activity.methods.reportSend(selectedGroupId, email, name, reportMessage)
        .enqueue(new CustomCallback<ResponseObject>() {
        @Override
        public void onSuccess(ResponseObject response) {
          ((EditText) rootView.findViewById(R.id.report_email)).setText("");
          ((EditText) rootView.findViewById(R.id.report_name)).setText("");
          ((EditText) rootView.findViewById(R.id.report_message)).setText("");

          // The fields are cleared before the alert, and the alert is skipped if the fragment is
          // already detached.
          if (isAdded()) activity.alert(getString(R.string.report_send_success), getString(R.string.report_send_success_title));

          activity.hideLoading();
        }

        @Override
        public void onFailure(int code, String errorMessage) {
          // The loading dialog is hidden whether or not the alert can be shown.
          activity.hideLoading();
          if (isAdded()) activity.alert(errorMessage, getString(R.string.error));
        }
      });
  }

  /**
   * Adapter pro spin box
   **/
  public static class SpinAdapter extends ArrayAdapter<Item> {
    /**
     * The list given to the constructor; count, items and both labels read from it directly.
     */
    private final List<Item> values;

    public SpinAdapter(Context context, int textViewResourceId, List<Item> values) {

      super(context, textViewResourceId, values);

      this.values = values;
    }

    public int getCount() {
      return values.size();
    }

    public Item getItem(int position) {
      return values.get(position);
    }

    public long getItemId(int position) {
      // The row index doubles as the id; group ids come from getItem(position).id.
      return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // The base view is reused and relabelled with the item's title in black.
      TextView label = (TextView) super.getView(position, convertView, parent);

      label.setTextColor(Color.BLACK);
      label.setText(values.get(position).title);

      return label;
    }

    // This is shown when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

      TextView label = (TextView) super.getDropDownView(position, convertView, parent);

      // Drop-down rows get 20 px padding on every side.
      label.setPadding(20, 20, 20, 20);
      label.setTextColor(Color.BLACK);
      label.setText(values.get(position).title);

      return label;
    }
  }
}
