/*
 * Shows profile pictures as thumbnails and, on a tap, opens a gallery of all of them starting at
 * the tapped one. setPictures posts the list swap and refresh to the main looper. Each click
 * rebuilds the gallery items from the current list with small, medium and big URLs and passes the
 * title given at construction.
 */
package com.dordabex.seriesmate.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.tmdb.entities.ProfilePicture;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.gallery.GalleryItem;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private Activity activity;

    private List<ProfilePicture> pictures = new ArrayList<>();
    /**
     * Gallery title sent with every gallery intent this adapter opens.
     */
    private String title;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.picture);
        }
    }

    public PhotoAdapter(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * Returns null for indexes at or past the end, and onBindViewHolder then leaves the holder as
     * it was.
     */
    public ProfilePicture getPicture(int i) {
        if(i >= pictures.size()) {
            return null;
        }

        return pictures.get(i);
    }

    @Override public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        ProfilePicture picture = getPicture(position);
        if(picture != null) {
            // The thumbnail uses the small image, with the loader's placeholder shown while it
            // loads.
            ImageLoader.loadImageWithPlaceholder(activity, picture.getImageSmall(), holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {
                    // Built from the pictures field at click time, so a list swapped in after
                    // binding is the one the gallery receives.
                    ArrayList<GalleryItem> images = new ArrayList<>();
                    for(ProfilePicture profile : pictures) {
                        GalleryItem item = new GalleryItem();
                        item.setSmallUrl(profile.getImageSmall());
                        item.setMediumUrl(profile.getImageMedium());
                        item.setBigUrl(profile.getImageBig());
                        images.add(item);
                    }
                    // holder.getAdapterPosition() is read at click time and passed to both the gallery intent and
                    // the transition.
                    Intent intent = IntentFactory.galleryIntent(activity, images, PhotoAdapter.this.title, holder.getAdapterPosition());
                    IntentFactory.startWithTransition(activity, intent, holder.image, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell inflates picture_thumbnail, which holds one picture view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_thumbnail, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * Stored as given, not copied, on the main looper after this returns. It must be non-null,
     * since getItemCount() and getPicture call size() on it.
     */
    public void setPictures(final List<ProfilePicture> pictures) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override public void run() {
                PhotoAdapter.this.pictures = pictures;
                PhotoAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override public int getItemCount() {
        return pictures.size();
    }
}
