/*
 * Passes a Gallery to the page by serializing it with Gson into the arguments Bundle. When the
 * view is created, it deserializes the Gallery again and loads its large image into the layout's
 * image view. Arguments are kept when the fragment is re-created, so the page can be rebuilt
 * without outside state.
 */
package appfor.city.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import appfor.city.classes.Helper;
import appfor.city.classes.objects.Gallery;
import appfor.city.demo.R;

import com.google.gson.Gson;

/**
 * One page of GalleryDetailActivity: a single image in full screen. The image travels as JSON in
 * the "myObject" argument.
 */
public class GalleryPageFragment extends Fragment {

    public static Fragment newInstance(Context context, Gallery gallery) {
        Bundle args = new Bundle();
        args.putString("myObject", new Gson().toJson(gallery));
        // Fragment.instantiate creates the fragment by class name and attaches the arguments to
        // it.
        return Fragment.instantiate(context, GalleryPageFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_page, container, false);
        Gallery gallery = new Gson().fromJson(getArguments().getString("myObject"), Gallery.class);
        Helper.loadImage(getActivity(), rootView.findViewById(R.id.image), gallery.large);
        return rootView;
    }
}
