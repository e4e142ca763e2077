/*
 * Displays one gallery image in a zoomable PhotoView and toggles immersive full screen when the
 * image is tapped. The pager adapter creates each page through newInstance, whose arguments are
 * read back in onActivityCreated before the image is bound. A small preview loads first and the
 * medium image replaces it; the page matching the activity's initial page also takes the shared
 * element transition name and restarts the postponed enter transition.
 */
package com.dordabex.seriesmate.gallery;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.dordabex.seriesmate.BaseFragment;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.ImageLoader;

public class GalleryPageFragment extends BaseFragment {

    private GalleryItem item = new GalleryItem();
    private int position;
    private int page;

    /**
     * Stores the item, the page's own position and the activity's initial page as arguments, so
     * they are restored when the fragment is recreated.
     */
    public static GalleryPageFragment newInstance(GalleryItem item, int position, int page) {
        GalleryPageFragment f = new GalleryPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("items", item);
        args.putInt("position", position);
        args.putInt("page", page);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getActivity() != null) {
            // Runs after onCreateView, so the inflated layout is ready for bindImage.
            activity = getActivity();

            Bundle bundle1 = getArguments();
            if (bundle1.containsKey("items")) {
                item = bundle1.getParcelable("items");
            }
            if (bundle1.containsKey("position")) {
                position = bundle1.getInt("position");
            }
            if (bundle1.containsKey("page")) {
                page = bundle1.getInt("page");
            }

            bindImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater,
            ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.gallery_fragment, viewgroup,
                false);

    }

    private void bindImage() {
        if (view == null) {
            return;
        }
        // Binds only after the layout has been inflated; otherwise the call returns and nothing
        // loads.
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.image);

        if (photoView != null) {
            // load preview image
            if (!TextUtils.isEmpty(item.getSmallUrl())) {
                // The small image gives a quick preview, and the medium image loaded next into the
                // same view replaces it.
                ImageLoader
                    .loadImage(activity,
                            item.getSmallUrl(), 0, 0, photoView);
            }

            // load medium size image
            if (!TextUtils.isEmpty(item.getMediumUrl())) {
                ImageLoader.loadImageWithCallback(activity, item.getMediumUrl(), 0, 0, photoView, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {

                        // Fitting the image and enabling the tap toggle wait until the medium
                        // image has loaded.
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        photoView.setOnPhotoTapListener(new com.github.chrisbanes.photoview.OnPhotoTapListener() {
                            @Override
                            public void onPhotoTap(ImageView view, float x,
                                    float y) {
                                toggleFullscreen();
                            }
                        });
                    }
                });
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the initial page takes the name the opening screen uses, e.g. the
                // transition_photo string followed by "3" for position 3, and it restarts the
                // enter transition the activity postponed.
                if (position == page) {
                    photoView.setTransitionName(
                            activity.getString(R.string.transition_photo)
                                    + position);
                    activity.startPostponedEnterTransition();
                } else {
                    // Other pages clear the name so no two pages share it.
                    photoView.setTransitionName(null);
                }
            }
        }
    }

    /**
     * Switches between immersive full screen with the toolbar hidden and normal layout with the
     * toolbar shown; below Lollipop it does nothing.
     */
    private void toggleFullscreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || activity == null) {
            return;
        }

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The IMMERSIVE flag in the decor view tells which state is active, so each tap reverses
        // the previous one.
        if ((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        } else {
            // Hides the status and navigation bars; the layout flags keep the content the same
            // size, so the image does not jump.
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }
}
