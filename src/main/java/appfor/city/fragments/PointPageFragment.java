/*
 * Shows one point of an Item's list of points as a single page inside a ViewPager: title,
 * description, header image, an optional audio player and an optional map. newInstance puts the
 * whole Item, as Gson JSON, and the page position into the fragment arguments, and onCreateView
 * reads them back to pick the point. The prev and next buttons move the pager found through the
 * container. The one audioPlayer is stopped whenever the page is left, hidden or destroyed. When a
 * partner is stored in shared preferences, its colours repaint the navigation blocks.
 */
package appfor.city.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.AppStatus;
import appfor.city.classes.AudioPlayer;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.views.WorkaroundMapFragment;
import appfor.city.demo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

public class PointPageFragment extends Fragment {

  /**
   * The entry of item.points at this page's position, set in onCreateView and read by the map
   * callback.
   */
  Item    point;
  Item    item;
  /**
   * Looked up through the container passed to onCreateView; findViewById also matches the
   * container itself, so this works when the pager with that id hosts the page directly.
   */
  ViewPager viewPager;
  View rootView;

  SupportMapFragment mapFragment;
  /**
   * One player per page; swipeRight, swipeLeft, setUserVisibleHint and onDestroy all stop it, so
   * audio does not outlive the visible page.
   */
  AudioPlayer audioPlayer = new AudioPlayer();


  /**
   * The argument keys "myObject" and "position" must stay in step with the reads in onCreateView;
   * the full Item travels so the page can count and reach all of its points.
   */
  public static Fragment newInstance(Context context, Item item, int pos) {
    Bundle args = new Bundle();

    String json = new Gson().toJson(item);

    args.putString("myObject", json);
    args.putInt("position", pos);

    return Fragment.instantiate(context, PointPageFragment.class.getName(), args);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The partner is stored as JSON text; the empty default means no partner, and then no colours
    // are applied.
    if (!Helper.isStringEmpty(SharedData.getFromPrefString(getActivity(), "partner", ""))) {
      Helper.setColors(new Gson().fromJson(SharedData.getFromPrefString(getActivity(), "partner", ""),
          Partner.class), getActivity());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // No view is built when there is nothing to attach it to.
    if (container == null) {
      return null;
    }

    rootView = inflater.inflate(R.layout.slide_point, container, false);

    String json = getArguments().getString("myObject");
    item = new Gson().fromJson(json, Item.class);
    final int position = getArguments().getInt("position");
    // position must be a valid index into item.points; for position 0 of 5 points, the counter
    // above reads "Bod 1 z 5".
    point = item.points.get(position);

    ((TextView) rootView.findViewById(R.id.navigation_guide_text)).setText(
        "Bod " + (position + 1) + " z " + (item.points.size()));

    ((TextView) rootView.findViewById(R.id.title)).setText(point.title);

    // The description goes into a WebView, which the dark theme below also repaints.
    Helper.setDescription(point.description, getActivity(), (WebView) rootView.findViewById(R.id.webview));

    viewPager = container.findViewById(R.id.viewpager);

    // The dark theme repaints the description web view and the pager with the theme background
    // color.
    if (new ThemeSwitcher(getActivity()).getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
      ((WebView) (rootView.findViewById(R.id.webview))).setBackgroundColor(
          new ThemeSwitcher(getActivity()).getBackgroundColor());
      viewPager.setBackgroundColor(new ThemeSwitcher(getActivity()).getBackgroundColor());
    }

    // The lambda captures this page's position, so each page always moves relative to itself.
    rootView.findViewById(R.id.next).setOnClickListener(clickView -> {
      swipeRight(position);
    });

    // As in onActivityCreated, the partner colours apply only when a partner is stored; without
    // one the page keeps the layout colours.
    Partner partner = (new Gson().fromJson(SharedData.getFromPrefString(getActivity(), "partner", ""), Partner.class));
    // Gson returns null for the empty preference string, which skips this block. Each colour
    // string is passed to Color.parseColor, so stored values must be colour strings such as
    // "#RRGGBB".
    if (partner != null) {
      rootView.findViewById(R.id.tag_info).setBackgroundColor(Color.parseColor(
          partner.partner_subalternative_color));

      rootView.findViewById(R.id.bg_middle_block).setBackgroundColor(Color.parseColor(
          partner.partner_primary_color));

      rootView.findViewById(R.id.prev).setBackgroundColor(Color.parseColor(
          partner.partner_primary_color_dark));

      rootView.findViewById(R.id.next).setBackgroundColor(Color.parseColor(
          partner.partner_primary_color_dark));

      rootView.findViewById(R.id.nextPoint).setBackgroundColor(Color.parseColor(
          partner.partner_subalternative_color));
    }

    rootView.findViewById(R.id.prev).setOnClickListener(clickView -> {
      swipeLeft(position);
    });

    // The first page has nowhere to go back to.
    if (position == 0) {
      rootView.findViewById(R.id.prev).setVisibility(View.GONE);
    }

    // The last page hides both forward controls and leaves nextPoint without a listener.
    if (position == item.points.size() - 1) {
      rootView.findViewById(R.id.nextPoint).setVisibility(View.GONE);
      rootView.findViewById(R.id.next).setVisibility(View.GONE);
    } else {
      rootView.findViewById(R.id.nextPoint).setOnClickListener(clickView -> {
        swipeRight(position);
      });
    }

    ImageView titleImage = rootView.findViewById(R.id.title_image);

    // The header image is picked in order: portal_image_ratio if set, otherwise the server's big
    // image built from the point id when title_image is true, otherwise the bundled default.
    if (!Helper.isStringEmpty(point.portal_image_ratio)) {
      Helper.loadImage(getActivity(), titleImage, point.portal_image_ratio);
    } else {
      if (point.title_image) {
        Helper.loadImage(getActivity(), titleImage, "https://app.cityguide.example/data/point/" + point.id + "/big.jpg");
      } else {
        Helper.loadImage(getActivity(), titleImage, R.drawable.default_image);
      }
    }

    // The player is wired only for a point with audio while online; otherwise its views keep their
    // layout state.
    if (!Helper.isStringEmpty(point.audio)) {
      if (AppStatus.getInstance(getContext()).isOnline()) {
        setMediaPlayer(rootView, point);
      }
    }

    // The map needs both a connection and a latitude; in every other case its container is hidden.
    if (AppStatus.getInstance(getContext()).isOnline()) {
      if (point.getLatitude() != null) {
        // The layout's map fragment must be a WorkaroundMapFragment, or this cast fails.
        mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Runs once the map is ready: keeps it in mMap, drops a titled marker with its info window
        // open and centres on the point at zoom level 15.
        mapFragment.getMapAsync(googleMap -> {
          this.mMap = googleMap;
          Marker marker = this.mMap.addMarker(new MarkerOptions().position(
              new LatLng(point.getLatitude(), point.getLongitude()))
              .title(point.title));
          marker.showInfoWindow();
          this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
              new LatLng(point.getLatitude(), point.getLongitude()),
              15));

          // keep the scroll view from stealing touches while the map is dragged
          ScrollView screen = rootView.findViewById(R.id.screen);
          ((WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).setListener(() -> screen.requestDisallowInterceptTouchEvent(true));
        });
      } else {
        rootView.findViewById(R.id.map).setVisibility(View.GONE);
      }

    } else {
      rootView.findViewById(R.id.map).setVisibility(View.GONE);
    }

    // In the dark theme the content block is also painted black, after all other colouring.
    if (new ThemeSwitcher(getActivity()).getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
      rootView.findViewById(R.id.content).setBackgroundColor(getActivity().getColor(R.color.black));
    }

    return rootView;
  }

  /**
   * Audio is stopped before the page changes. The pager clamps the target index.
   */
  public void swipeRight(int position) {
    if (position < item.points.size()) {
      audioPlayer.stopPlayer();

      viewPager.setCurrentItem(position + 1);
    }
  }

  /**
   * Only pages after the first can move back.
   */
  public void swipeLeft(int position) {
    if (position > 0) {
      audioPlayer.stopPlayer();

      viewPager.setCurrentItem(position - 1);
    }
  }


  /**
   * Set only inside the getMapAsync callback; null until the map is ready or when no map is shown.
   */
  private GoogleMap mMap;

  /**
   * The pager calls this with false when the page stops being the current one; the isVisible check
   * limits the stop to a page whose view is showing.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (isVisible() && !isVisibleToUser) {
      audioPlayer.stopPlayer();
    }
  }

  /**
   * The audio source and every control view are handed to the player first, and setPlayer is
   * called last. The media and nomedia blocks let the player switch between its two layouts.
   */
  public void setMediaPlayer(View rootView, Item item) {
    audioPlayer.setAudio(item.audio);
    audioPlayer.setButtonPlayPause((ImageView) rootView.findViewById(R.id.control_button));
    audioPlayer.setSeekBarProgress((SeekBar) rootView.findViewById(R.id.seekbar));
    audioPlayer.setTime(rootView.findViewById(R.id.total_time));
    audioPlayer.setMediaBlock(rootView.findViewById(R.id.media));
    audioPlayer.setNoMediaBlock(rootView.findViewById(R.id.nomedia));
    audioPlayer.setPlayer();
  }

  @Override
  public void onDestroy() {
    // Stopping before super.onDestroy releases playback while the fragment is still intact.
    audioPlayer.stopPlayer();
    super.onDestroy();
  }

}
