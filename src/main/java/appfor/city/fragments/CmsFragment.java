/*
 * Shows one content page fetched by its id, either as an external web page or as native content
 * with title, author, date, galleries, documents and child blocks. The host sets the id with setId
 * before the view is created; onCreateView inflates the page layout, hides the header, spinner and
 * logo, then calls setData. On success setData stores the response in data and calls
 * generateDetail, which picks the external or native branch. The native branch calls setGallery,
 * setDocuments and the item's setChildren. The fields rootView, activity and data are shared by
 * every step, so generateDetail relies on onCreateView having set rootView and activity first.
 */
package appfor.city.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.GalleryGridDetailActivity;
import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Document;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.demo.R;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;

public class CmsFragment extends Fragment {
    /**
     * Content id sent to contentDetail; it stays 0 unless setId is called before onCreateView.
     */
    private int id;
    /**
     * Starts as an empty Item and is replaced by the response data; generateDetail and its helpers
     * read only this field.
     */
    private Item data = new Item();
    private View rootView;
    private BaseActivity activity;

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_page_detail, container,
                false);
        // The host activity must be a BaseActivity; its API methods, loading dialog and alert
        // helpers are used throughout.
        activity = (BaseActivity) getActivity();
        rootView.findViewById(R.id.head).setVisibility(View.GONE);
        rootView.findViewById(R.id.pbProcessing).setVisibility(View.GONE);
        rootView.findViewById(R.id.logo).setVisibility(View.GONE);
        setData();
        return rootView;
    }

    public void setData() {
        // When offline nothing is requested and no loading indicator is shown, so the page keeps
        // the bare inflated layout.
        if (AppStatus.getInstance(activity).isOnline()) {

            Call<ItemResponse> call = activity.methods.contentDetail(this.id);
            // The loading indicator is shown before enqueueing and hidden in both callbacks, so
            // each outcome clears it.
            activity.loading.show();
            call.enqueue(new CustomCallback<ItemResponse>() {
                @Override
                public void onSuccess(ItemResponse response) {
                    CmsFragment.this.data = response.data;
                    generateDetail();
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // getString needs an attached fragment, so the alert is skipped once the
                    // fragment has been removed; hideLoading still runs.
                    if (isAdded()) activity.alert(msg, getString(R.string.error));
                    activity.hideLoading();
                }
            });
        }
    }

    public void generateDetail() {


        // The external branch is taken only when external is 1 and link is non-empty; an external
        // item without a link falls through to native rendering.
        if (data.external == 1 && !Helper.isStringEmpty(data.link)) {
            final WebView webview = (WebView) rootView.findViewById(R.id.external_html);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(data.link);

            // The listener stays registered until the WebView reports a non-zero measured height,
            // then removes itself; it returns false on every call.
            webview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (webview.getMeasuredHeight() != 0) {
                        webview.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return false;
                }
            });
            rootView.findViewById(R.id.content).setVisibility(View.GONE);
            rootView.findViewById(R.id.external_html).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.external_html).setVisibility(View.GONE);

            ((TextView) rootView.findViewById(R.id.title)).setText(data.title);
            Helper.setDescription(data.description, activity, (WebView) rootView.findViewById(R.id.webview));

            // White text is applied only when the saved theme preference is forced night mode, not
            // when it follows the system.
            if (new ThemeSwitcher(activity).getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
                ((TextView) rootView.findViewById(R.id.title)).setTextColor(activity.getColor(R.color.white));
                ((TextView) rootView.findViewById(R.id.author)).setTextColor(activity.getColor(R.color.white));
                ((TextView) rootView.findViewById(R.id.create_date)).setTextColor(activity.getColor(R.color.white));
            }
            ((TextView) rootView.findViewById(R.id.author)).setText(data.author);
            // author_image acts as a flag here; the picture URL itself comes from
            // author_image_crop.
            if (data.author_image)
                Helper.loadImage(activity, (ImageView) rootView.findViewById(R.id.author_image), data.author_image_crop);
            ((TextView) rootView.findViewById(R.id.create_date)).setText(data.create_date);
            if (data.author_hide == 1)
                rootView.findViewById(R.id.author_block).setVisibility(View.GONE);
            rootView.findViewById(R.id.news_content).setVisibility(View.VISIBLE);

            data.setTags(rootView.findViewById(R.id.gallery_tag), (TextView) rootView.findViewById(R.id.gallery_text), rootView.findViewById(R.id.document_tag), "", activity);

            rootView.findViewById(R.id.title_image_block).setVisibility(View.GONE);

            setGallery();
            setDocuments();
            // children_position 1 chooses children_after as the target container, any other value
            // chooses children_before; both containers are passed as well.
            data.setChildren(activity,
                    (LinearLayout) rootView.findViewById((data.children_position == 1 ? R.id.children_after : R.id.children_before)),
                    (LinearLayout) rootView.findViewById(R.id.children_before),
                    (LinearLayout) rootView.findViewById(R.id.children_after));
        }


    }

    public void setGallery() {
        // An item with no galleries adds nothing to the holder.
        if (data.galleries.size() == 0) {
            return;
        }
        for (final Item tempGal : data.galleries) {
            // Galleries with no images are skipped entirely and add no row.
            if (tempGal.gallery_portal.size() > 0) {
                LinearLayout dynamic = (LinearLayout) rootView.findViewById(R.id.holder);
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                // Inflated without a parent, so the row's root layout params are not applied by
                // inflate itself.
                View tabView = inflater.inflate(R.layout.item_gallery_holder, null);
                tabView.findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);
                // A single-image gallery uses the gallery_one view from the page root.
                if (tempGal.gallery_portal.size() == 1) {
                    // Several single-image galleries all write to this one view, so the last one's
                    // image and click target remain; the inflated tabView is still added below,
                    // with its title made visible but never given text.
                    rootView.findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);
                    Helper.loadImage(activity, (ImageView) rootView.findViewById(R.id.gallery_one), tempGal.gallery_portal.get(0).large);
                    rootView.findViewById(R.id.gallery_one).setOnClickListener(view -> {
                        Intent intent = new Intent(activity.getApplicationContext(), GalleryGridDetailActivity.class);
                        intent.putExtra("id", tempGal.id);
                        startActivity(intent);
                    });
                } else {
                    tabView.findViewById(R.id.gallery).setVisibility(View.VISIBLE);
                    MyGridView gallery = (MyGridView) tabView.findViewById(R.id.gallery);
                    // the grid preview shows at most 30 images
                    List<Gallery> tempData = tempGal.gallery_portal.subList(0, Math.min(tempGal.gallery_portal.size(), 30));

                    ((TextView) tabView.findViewById(R.id.gallery_title)).setText(tempGal.title + " - " + tempGal.gallery_portal.size() + " " + activity.getString(R.string.detail_gallery_title_images));
                    // With 45 images the grid gets subList(0, 30), a view of the first 30, while
                    // the title reads the gallery title, 45 and the images label; tapping the
                    // title opens the full gallery by id.
                    tabView.findViewById(R.id.gallery_title).setOnClickListener(view -> {
                        Intent intent = new Intent(activity, GalleryGridDetailActivity.class);
                        intent.putExtra("id", tempGal.id);
                        startActivity(intent);
                    });
                    gallery.setAdapter(new GridGalleryAdapter(tempData, tempGal, activity));
                }
                // Reached in both branches, so each gallery with images adds one row to the
                // holder.
                dynamic.addView(tabView);
            }
        }

    }

    public void setDocuments() {
        Log.i("APC", data.documents.size() + " - Documents count");
        // Rows are appended to the documents container; an empty list hides both the container and
        // its title instead.
        if (data.documents.size() > 0) {
            rootView.findViewById(R.id.documents).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.documents_title).setVisibility(View.VISIBLE);
            LinearLayout dynamic = (LinearLayout) rootView.findViewById(R.id.documents);

            for (Document document : data.documents) {
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View tabView = inflater.inflate(R.layout.item_document_row, null);
                TextView document_item = (TextView) tabView.findViewById(R.id.document_item);
                document_item.setText(document.document_name);
                ((TextView) tabView.findViewById(R.id.document_item_file)).setText(document.readableFileSize());
                // Tapping a document name hands the URI from getDocument to whatever app handles
                // ACTION_VIEW; the size label has no click action.
                document_item.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(document.getDocument()))));
                dynamic.addView(tabView);
            }
        } else {
            rootView.findViewById(R.id.documents).setVisibility(View.GONE);
            rootView.findViewById(R.id.documents_title).setVisibility(View.GONE);
        }
    }
}
