// Stand-in for PhotoView 2.x's OnPhotoTapListener (the library is not served here).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are the tap's position in the displayed image, each from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
