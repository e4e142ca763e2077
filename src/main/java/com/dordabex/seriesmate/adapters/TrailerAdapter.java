/*
 * Lists trailer videos as rows with a thumbnail that opens the video when tapped. setVideos swaps
 * in a new list on the main thread and redraws every row. Binding loads a YouTube thumbnail built
 * from the video key and shows the name when it is present. A tap first tries the YouTube app URI
 * and, if starting it throws, the web watch page. When cards are enabled, the tap also calls
 * loadAd on ShowProfileActivity and sets the big-ad preference before launching.
 */
package com.dordabex.seriesmate.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.tmdb.entities.Video;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.TrailerViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before setVideos runs; the code here replaces it as a
     * whole and never edits it in place.
     */
    private List<Video> videos = new ArrayList<>();

    private Activity activity;

    public TrailerAdapter(Activity activity) {
        this.activity = activity;
    }

    public Video getVideo(int position) {
        // A position past the end returns null, and onBindViewHolder then leaves that row
        // untouched.
        if (position >= videos.size()) return null;
        return videos.get(position);
    }

    @Override public void onBindViewHolder(TrailerViewHolder holder, int position) {
        final Video video = getVideo(position);
        if (video != null) {
            if (holder.thumbnail != null && !TextUtils.isEmpty(video.getKey())) {
                // The thumbnail URL puts the key into YouTube's image path, so key abc gives the
                // path vi/abc/0.jpg.
                ImageLoader.loadImageWithPlaceholder(activity, "https://img.youtube.com/vi/" + video.getKey() + "/0.jpg", holder.thumbnail);
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The ad preference is set before the launch, so it is recorded even
                            // if both launch attempts fail.
                            if (SeriesMateApp.isCardsEnabled()) {
                                if (activity instanceof ShowProfileActivity) {
                                    ((ShowProfileActivity) activity).loadAd();
                                }
                                PreferenceUtils.setShowBigAdd(activity, true);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + video.getKey()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // YouTube app not available: fall back to the web page
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video.getKey()));
                                activity.startActivity(intent);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
            } else if (holder.thumbnail != null) {
                // Without a key, the image and the click handler are cleared, so a recycled row
                // shows nothing and cannot open a previous video.
                holder.thumbnail.setImageDrawable(null);
                holder.thumbnail.setOnClickListener(null);
            }
            if (holder.nameView != null) {
                // An empty or null name hides the name view rather than showing blank text.
                if (!TextUtils.isEmpty(video.getName())) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(video.getName());
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override public TrailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        try {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_trailer, parent, false);
        } catch (OutOfMemoryError ex) {
            // The fallback bare View has none of the ids, so the holder fields are null and
            // binding skips both views.
            itemView = new View(SeriesMateApp.getAppContext());
        }

        return new TrailerViewHolder(itemView);
    }

    public void setVideos(final List<Video> videos) {
        // Posting to the main looper lets callers on any thread update the list. The adapter
        // stores the caller's list reference as is.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                TrailerAdapter.this.videos = videos;
                notifyDataSetChanged();

            }
        });

    }

    @Override public int getItemCount() {
        return videos.size();
    }

    /**
     * Either field is null when the inflated view lacks its id, as with the out-of-memory
     * fallback.
     */
    public static class TrailerViewHolder extends RecyclerView.ViewHolder {
        public TrailerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_backdrop);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public ImageView thumbnail;
        public TextView nameView;
    }
}
