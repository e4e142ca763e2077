/*
 * Loads image URLs into ImageViews with Glide and fetches TMDB artwork for shows, seasons,
 * episodes and movies. convertImages reduces fetched TmdbImages to an Images object holding the
 * first poster and the first backdrop or still, in thumb, medium and full sizes. saveImages then
 * either hands that object straight to the caller or passes it to DatabaseManager with a default
 * Realm. saveImagePictures and saveTmdbImages convert many single pictures and write them in one
 * async Realm transaction. Results reach callers through ImagesCallback and BitmapCallback.
 */
package com.dordabex.seriesmate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.BackdropPicture;
import com.dordabex.apihelper.api.tmdb.entities.Picture;
import com.dordabex.apihelper.api.tmdb.entities.PosterPicture;
import com.dordabex.apihelper.api.tmdb.entities.ProfilePicture;
import com.dordabex.apihelper.api.tmdb.entities.StillsImage;
import com.dordabex.apihelper.api.tmdb.entities.TmdbImages;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;

import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ImageLoader {

    /**
     * Passes no bitmap callback, so Glide takes the plain load path straight into the view.
     */
    public static void loadImage(Context context, String urlString, int placeholderResId, int errorResId,
                                 ImageView imageView) {
        loadImageWithCallback(context, urlString, placeholderResId, errorResId, imageView, null);
    }

    public static void loadImageWithPlaceholder(Context context, String urlString, ImageView imageView) {
        loadImageWithPlaceholderAndCallback(context, urlString, imageView, null);
    }

    /**
     * Chooses between a plain Glide drawable load and a bitmap load whose target also reports the
     * decoded Bitmap to the callback.
     */
    public static void loadImageWithCallback(Context context, String urlString, int placeholderResId, int errorResId,
                                             ImageView imageView, final BitmapCallback bitmapCallback) {
        // A null context or a null or empty URL returns without touching the view, so the view
        // keeps what it showed before and gets no placeholder.
        if (context == null || TextUtils.isEmpty(urlString)) {
            return;
        }

        // The placeholder shows while loading, and the error resource replaces it if the load
        // fails.
        RequestOptions options = new RequestOptions().placeholder(placeholderResId).error(errorResId);
        if (bitmapCallback == null) {
            Glide.with(context).load(urlString).apply(options).into(imageView);
        } else {
            // asBitmap makes the target below receive a Bitmap that can be handed to the callback,
            // rather than a Drawable.
            RequestBuilder<Bitmap> glide = Glide.with(context).asBitmap().apply(options);
            glide.load(urlString);
            glide.into(new BitmapImageViewTarget(imageView) {

                @Override
                public void onResourceReady(Bitmap resource,
                             Transition<? super Bitmap> transition) {
                    // The super call puts the bitmap into the ImageView before the callback runs.
                    super.onResourceReady(resource, transition);
                    if (bitmapCallback != null) {
                        bitmapCallback.onBitmapLoaded(resource);
                    }
                }
            });
        }
    }

    /**
     * Uses the placeholder color for both the loading and the error state.
     */
    public static void loadImageWithPlaceholderAndCallback(Context context, String urlString,
                                                           ImageView imageView, final BitmapCallback bitmapCallback) {
        ImageLoader.loadImageWithCallback(context, urlString, R.color.placeholder, R.color.placeholder, imageView, bitmapCallback);
    }

    /**
     * Picks the TMDB request from which arguments are set: a show alone, a show with a season, a
     * show with an episode, or a movie. Show, season and episode results are saved with async true
     * and movie results with false, so only the first three can reach DatabaseManager. When the
     * TMDB id is not positive, or no branch matches, no request is made and the callback is never
     * called.
     */
    public static void fetchImages(final Show show, final TraktItem item, final ImagesCallback callback) {

        if (show != null && item == null) {
            if (show.getIds().getTmdb() > 0) {
                TmdbApi.getInstance().getShowImages(String.valueOf(show.getIds().getTmdb()), new TmdbApi.ApiResultCallback<TmdbImages>() {
                    @Override
                    public void onResult(Response response, boolean success, TmdbImages tmdbImages) {
                        // A failed request still answers the callback, with success false and an
                        // empty Images.
                        if (success) {
                            saveImages(tmdbImages, show, true, callback);
                        } else {
                            callback.onImagesLoaded(false, new Images());
                        }
                    }
                });
            }

        } else if (show != null && item instanceof Season) {
            // Season images are requested with the show's TMDB id plus the season number, and
            // saved against the season rather than the show.
            if (show.getIds().getTmdb() > 0) {
                TmdbApi.getInstance().getSeasonImages(String.valueOf(show.getIds().getTmdb()),
                        ((Season) item).getNumber(), new TmdbApi.ApiResultCallback<TmdbImages>() {
                            @Override
                            public void onResult(Response response, boolean success, TmdbImages tmdbImages) {
                                if (success) {
                                    saveImages(tmdbImages, item, true, callback);
                                } else {
                                    callback.onImagesLoaded(false, new Images());
                                }
                            }
                        });
            }
        } else if (show != null && item instanceof Episode) {
            if (show.getIds().getTmdb() > 0) {
                // Episode images need the show's TMDB id, the episode's season number and its own
                // number.
                TmdbApi.getInstance().getEpisodeImages(String.valueOf(show.getIds().getTmdb()),
                        ((Episode) item).getSeason(), ((Episode) item).getNumber(), new TmdbApi.ApiResultCallback<TmdbImages>() {
                            @Override
                            public void onResult(Response response, boolean success, TmdbImages tmdbImages) {
                                if (success) {
                                    saveImages(tmdbImages, item, true, callback);
                                } else {
                                    callback.onImagesLoaded(false, new Images());
                                }
                            }
                        });
            }

        } else if (item instanceof Movie) {
            // Movies use the item's own TMDB id; this branch does not read the show argument.
            if (item.getIds().getTmdb() > 0) {
                TmdbApi.getInstance().getMovieImages(String.valueOf(item.getIds().getTmdb()), new TmdbApi.ApiResultCallback<TmdbImages>() {
                    @Override
                    public void onResult(Response response, boolean success, TmdbImages tmdbImages) {
                        if (success) {
                            saveImages(tmdbImages, item, false, callback);
                        } else {
                            callback.onImagesLoaded(false, new Images());
                        }
                    }
                });
            }
        }
    }

    public static void fetchShowImages(final Show show, final ImagesCallback callback) {
        fetchImages(show, null, callback);
    }

    /**
     * Copies only the first poster, the first backdrop and the first still, skipping empty URLs;
     * profiles are ignored. Stills are written after backdrops into the same fanart slots, so each
     * non-empty still size overwrites the backdrop's. Returns null when the input is null or no
     * URL was set, e.g. a TmdbImages whose only entry is a profile.
     */
    private static Images convertImages(TmdbImages tmdbImages) {
        if (tmdbImages != null) {
            Images images = new Images();
            boolean hasImages = false;

            if (!tmdbImages.getPosters().isEmpty()) {
                if (!TextUtils.isEmpty(tmdbImages.getPosters().get(0).getImageSmall())) {
                    images.getPoster().setThumb(tmdbImages.getPosters().get(0).getImageSmall());
                    hasImages = true;
                }

                if (!TextUtils.isEmpty(tmdbImages.getPosters().get(0).getImageMedium())) {
                    images.getPoster().setMedium(tmdbImages.getPosters().get(0).getImageMedium());
                    hasImages = true;
                }

                if (!TextUtils.isEmpty(tmdbImages.getPosters().get(0).getImageBig())) {
                    images.getPoster().setFull(tmdbImages.getPosters().get(0).getImageBig());
                    hasImages = true;
                }

            }

            if (!tmdbImages.getBackdrops().isEmpty()) {
                if (!TextUtils.isEmpty(tmdbImages.getBackdrops().get(0).getImageSmall())) {
                    images.getFanart().setThumb(tmdbImages.getBackdrops().get(0).getImageSmall());
                    hasImages = true;
                }

                if (!TextUtils.isEmpty(tmdbImages.getBackdrops().get(0).getImageMedium())) {
                    images.getFanart().setMedium(tmdbImages.getBackdrops().get(0).getImageMedium());
                    hasImages = true;
                }

                if (!TextUtils.isEmpty(tmdbImages.getBackdrops().get(0).getImageBig())) {
                    images.getFanart().setFull(tmdbImages.getBackdrops().get(0).getImageBig());
                    hasImages = true;
                }

            }

            if (!tmdbImages.getStills().isEmpty()) {
                if (!TextUtils.isEmpty(tmdbImages.getStills().get(0).getImageSmall())) {
                    images.getFanart().setThumb(tmdbImages.getStills().get(0).getImageSmall());
                    hasImages = true;
                }

                if (!TextUtils.isEmpty(tmdbImages.getStills().get(0).getImageMedium())) {
                    images.getFanart().setMedium(tmdbImages.getStills().get(0).getImageMedium());
                    hasImages = true;
                }

                if (!TextUtils.isEmpty(tmdbImages.getStills().get(0).getImageBig())) {
                    images.getFanart().setFull(tmdbImages.getStills().get(0).getImageBig());
                    hasImages = true;
                }
            }

            // hasImages separates a result with at least one URL from an Images left at its
            // defaults.
            if (hasImages) {
                return images;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * With async false, or for items matched by the condition below, the converted Images goes
     * straight to the callback. Otherwise DatabaseManager.saveImages receives it together with the
     * callback. A null conversion yields success false with an empty Images whenever a callback is
     * given.
     */
    public static void saveImages(TmdbImages tmdbImages, TraktItem item, boolean async, final ImagesCallback callback) {
        Images images = convertImages(tmdbImages);

        if (images != null) {
            if (async) {
                // Direct delivery covers a valid Show whose Trakt id is 0, or a valid Season or
                // Episode with an empty showId. An item that is not valid, or one with these ids
                // set, goes to the database path.
                if ((item instanceof Show && ((Show) item).isValid()
                            && item.getIds().getTrakt() == 0) ||
                        (item instanceof Season && ((Season) item).isValid()
                                && TextUtils.isEmpty(((Season) item).getShowId())) ||
                        (item instanceof Episode && ((Episode) item).isValid()
                                && TextUtils.isEmpty(((Episode) item).getShowId()))) {
                    if (callback != null) {
                        callback.onImagesLoaded(true, images);
                    }
                } else {
                    // A default Realm is opened just for this call and closed as soon as it
                    // returns.
                    Realm realm = Realm.getDefaultInstance();
                    DatabaseManager.getInstance().saveImages(realm, item, images, callback);
                    realm.close();
                }
            } else {
                if (callback != null) {
                    callback.onImagesLoaded(true, images);
                }
            }
        } else {
            if (callback != null) {
                callback.onImagesLoaded(false, new Images());
            }
        }
    }

    /**
     * Wraps each picture in its own TmdbImages, in the list that matches its type, and keeps its
     * item, then saves all of them together. A picture of none of the four types leaves the
     * TmdbImages empty, and a profile picture converts to nothing, so convertImages drops both.
     */
    public static void saveImagePictures(List<Pair<Picture, TraktItem>> pictures) {
        List<Pair<TmdbImages, TraktItem>> tmdbImages = new ArrayList<>();

        for (Pair<Picture, TraktItem> pair : pictures) {
            TmdbImages tmdbImage = new TmdbImages();

            if (pair.first instanceof PosterPicture) {
                tmdbImage.getPosters().add((PosterPicture) pair.first);
            } else if (pair.first instanceof BackdropPicture) {
                tmdbImage.getBackdrops().add((BackdropPicture) pair.first);
            } else if (pair.first instanceof ProfilePicture) {
                tmdbImage.getProfiles().add((ProfilePicture) pair.first);
            } else if (pair.first instanceof StillsImage) {
                tmdbImage.getStills().add((StillsImage) pair.first);
            }

            tmdbImages.add(new Pair<TmdbImages, TraktItem>(tmdbImage, pair.second));
        }

        saveTmdbImages(tmdbImages);
    }

    /**
     * Converts each pair and skips any that give null. Each remaining Images is keyed to its item
     * through updatePrimaryKey, then all of them are written in one async Realm transaction. When
     * nothing converts, no Realm is opened.
     */
    public static void saveTmdbImages(final List<Pair<TmdbImages, TraktItem>> imagesList) {
        // Declared final because the anonymous transaction below reads it.
        final List<Images> imagesToSave = new ArrayList<>();

        for (Pair<TmdbImages, TraktItem> pair : imagesList) {
            Images images = convertImages(pair.first);

            if (images != null) {
                images.updatePrimaryKey(pair.second);
                imagesToSave.add(images);
            }
        }

        if (!imagesToSave.isEmpty()) {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (Images images : imagesToSave) {
                            // copyToRealmOrUpdate replaces an existing object with the same
                            // primary key instead of failing on a duplicate.
                            realm.copyToRealmOrUpdate(images);
                        }
                    }
                });
            } catch (Exception e) {
                // Errors while opening the Realm or starting the transaction are only logged; the
                // caller is not told.
                Logger.error("ImageLoaderUtils", "saveImages failed: " + e.getMessage());
            } finally {
                if (realm != null) {
                    // The Realm opened here is closed in every case, including after an exception.
                    realm.close();
                }
            }
        }
    }

    /**
     * Receives the Bitmap after the ImageView target has displayed it.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * In this class's calls, success false always comes with an empty Images object, not null.
     */
    public interface ImagesCallback {
        void onImagesLoaded(boolean success, Images images);
    }
}
