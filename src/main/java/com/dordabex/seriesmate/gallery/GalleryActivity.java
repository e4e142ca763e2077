/*
 * Shows a list of gallery images full screen in a swipeable pager and saves the current image to
 * the public Pictures folder on request. The image list comes from the intent and is extended by a
 * TMDB image request, which starts once the shared element enter transition ends, or at once when
 * animations are off. The list object is shared with the pager adapter, so appending to it and
 * calling notifyDataSetChanged updates the pages. A download first checks storage permission, then
 * runs DownloadImageTask, which picks the target file and URL on the UI thread, copies the bytes
 * in the background, and reports through a toast, notifications and the media scanner.
 */
package com.dordabex.seriesmate.gallery;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.Picture;
import com.dordabex.apihelper.api.tmdb.entities.TmdbImages;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.utils.BitmapDecoder;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Activity that shows full screen images in a viewpager.Allows to swipe between 
 * images and to download any image.
 *
 */
public class GalleryActivity extends BaseActivity2 {
	
    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    /**
     * Passed to requestPermissions; the result callback below does not compare it and only
     * re-checks the permission.
     */
    private int permissionRequestCode = 1;
    /**
     * Handed by reference to GalleryPagerAdapter, so items appended in loadImages become new pages
     * after notifyDataSetChanged.
     */
    private List<GalleryItem> items = new ArrayList<>();
    /**
     * Static and assigned in setupViews; the download task and both notification helpers post
     * through it, and it must be set before a download starts.
     */
    private static NotificationManager notificationManager;
    /**
     * Index of the page opened first; the adapter passes it to every page fragment so only that
     * page takes the shared element transition name.
     */
    private int initialPage;
    private Toolbar toolbar;
    /**
     * Set in loadImages from the "query" extra; it picks backdrops or posters and is also part of
     * the saved file name.
     */
    private String query;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Set before super.onCreate so the translucent navigation bar is in place before the
        // content view is laid out.
        if (getWindow() != null) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (intent.hasExtra("items")) {
                // Replaces the default empty list, so the adapter created later in setupViews gets
                // the list from the intent.
                items = bundle.getParcelableArrayList("items");
            }
            if (intent.hasExtra("page")) {
                initialPage = bundle.getInt("page");
            }
            if (intent.hasExtra("title")) {
                title = bundle.getString("title");
            }

            setupViews();

        } else {
            // Without an intent there is nothing to show, so the activity closes.
            finish();
        }
    }

    /**
     * Fetches every image of the show from TMDB and appends those of the requested kind to items,
     * then refreshes the pager and the page counter.
     */
    private void loadImages() {
        String showId = getIntent().getStringExtra("id");
        query = getIntent().getStringExtra("query");

        // Both the show id and the kind of image are required; without either, only the items from
        // the intent are shown.
        if (TextUtils.isEmpty(showId) || TextUtils.isEmpty(query)) {
            return;
        }

        TmdbApi.getInstance().getShowImages(showId,
                new TmdbApi.ApiResultCallback<TmdbImages>() {
                    @Override
                    public void onResult(Response r, boolean success,
                            TmdbImages result) {
                        // A failed request or a missing activity leaves the gallery unchanged.
                        if (success && activity != null) {
                            List<Picture> pictures = new ArrayList<>();
                            // "backdrop" in any letter case selects backdrops; every other query
                            // value selects posters.
                            if (query.equalsIgnoreCase("backdrop")) {
                                pictures.addAll(result.getBackdrops());
                            } else {
                                pictures.addAll(result.getPosters());
                            }

                            // the first picture is skipped
                            for (int i = 1; i < pictures.size(); i++) {
                                Picture picture = pictures.get(i);
                                GalleryItem item = new GalleryItem();
                                item.setSmallUrl(picture.getImageSmall());
                                item.setMediumUrl(picture.getImageMedium());
                                item.setBigUrl(picture.getImageBig());
                                // New items go after those passed in the intent, so the index of
                                // the page already on screen does not change.
                                items.add(item);
                            }

                            // The adapter refresh and toolbar subtitle are view changes, so they
                            // are posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pagerAdapter.notifyDataSetChanged();
                                    // The counter shows only with two or more images; e.g. page
                                    // index 2 of 10 gives "3/10", since the addition runs before
                                    // the string concatenation.
                                    if (items.size() > 1) {
                                        toolbar.setSubtitle(
                                                +viewPager.getCurrentItem() + 1
                                                        + "/" + items.size());
                                    }
                                }
                            });

                        }
                    }
                });
    }

    
    /**
     * Sets up the toolbar, pager, page counter and notification manager, then starts loadImages
     * either after the enter transition or at once.
     */
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PreferenceUtils.isAnimationsEnabled(activity)) {
            // The enter animation waits until the fragment for the initial page calls
            // startPostponedEnterTransition after binding its image.
            postponeEnterTransition();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter keeps this same list object, not a copy, so later appends in loadImages
        // reach it.
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), activity, items,
                initialPage);
        viewPager.setAdapter(pagerAdapter);
        // Opens the pager on the page chosen by the caller instead of the first page.
        viewPager.setCurrentItem(initialPage);

        if (items.size() > 1) {
            toolbar.setSubtitle(+viewPager.getCurrentItem() + 1 + "/"
                    + items.size());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (items.size() > 1) {
                    // Keeps the "current/total" subtitle in step with swipes, e.g. moving to index
                    // 0 of 5 shows "1/5".
                    toolbar.setSubtitle(+viewPager.getCurrentItem() + 1 + "/"
                            + items.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }
        });

        notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Must match the condition that postponed the transition above, or loadImages would never
        // run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PreferenceUtils.isAnimationsEnabled(activity)) {
            getWindow().getSharedElementEnterTransition()
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            // Images are loaded only after the shared element animation ends; the
                            // listener then removes itself so later transitions do not load again.
                            loadImages();
                            getWindow().getSharedElementEnterTransition()
                                    .removeListener(this);
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {
                        }

                        @Override
                        public void onTransitionPause(Transition transition) {
                        }

                        @Override
                        public void onTransitionResume(Transition transition) {
                        }
                    });
        } else {
            loadImages();
        }
    }

    /**
     * Starts saving the image on the current page; without a network only an error toast is shown.
     */
    private void startDownload() {
        if (UiUtils.isNetworkAvailable(this)) {
            try {
                // The task gets the application context and the current item; it reads its URL
                // from its own fields, so the URL array is empty.
                UiUtils.executeAsyncTask(
                        new DownloadImageTask(SeriesMateApp.getAppContext(),
                                items.get(viewPager.getCurrentItem())),
                        new URL[]{});
            } catch (Exception ex) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, R.string.error_internet, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private boolean hasStoragePermission() {
        // Checks WRITE_EXTERNAL_STORAGE, which the download needs to write into the public
        // Pictures folder.
        return androidx.core.content.ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The download item has no id, so onOptionsItemSelected recognizes it by its title text.
        MenuItemCompat.setShowAsAction(menu
                .add(activity.getString(R.string.download))
                .setIcon(R.drawable.ic_file_download_white_24px),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Turns a missing title into an empty one before the title comparison below.
        if (TextUtils.isEmpty(item.getTitle())) {
            item.setTitle("");
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        // Only the download entry reaches this branch; it either starts at once or asks for
        // permission, and the download then starts in onRequestPermissionsResult.
        if (item.getTitle().equals(activity.getString(R.string.download))) {
            if (hasStoragePermission()) {
                startDownload();
            } else {
                requestStoragePermission();
            }

            return true;
        }
        return true;
    }

    private void requestStoragePermission() {
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Any request code is accepted; the download starts only if the permission is now granted.
        if (hasStoragePermission()) {
            startDownload();
        }
    }

    /**
     * Download an image and shows notifications on start/end
     */
    private class DownloadImageTask extends AsyncTask<URL, Integer, Boolean> {

        /**
         * Set in onPreExecute and written in doInBackground; onPostExecute hands it to the
         * notification and the media scanner.
         */
        private File outputFile;
        private Context context;
        /**
         * Null when the file already exists or the URL could not be built, and doInBackground then
         * skips the transfer.
         */
        private URL imageUrl;
        private GalleryItem item;

        public DownloadImageTask(Context context, GalleryItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            // An item without big and medium URLs has nothing to download.
            if (TextUtils.isEmpty(item.getBigUrl()) && TextUtils.isEmpty(item.getMediumUrl())) {
                return false;
            }

            URL url = imageUrl;

            if (url != null) {
                // Both streams close when the copy ends or fails.
                try (InputStream input = url.openStream();
                     OutputStream fos = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int read;

                    // Copies 1 KB at a time until read returns -1 at the end of the stream.
                    while ((read = input.read(buffer, 0, buffer.length)) >= 0) {
                        fos.write(buffer, 0, read);
                    }
                } catch (Exception exception) {
                    // Removes the partly written file so a later download does not find it and
                    // skip the transfer.
                    outputFile.delete();
                    Log.e("FullScreen", "Error saving image:"
                            + exception.getMessage());
                    exception.getStackTrace();
                    return false;
                }
            }

            // Also reached when imageUrl is null, so an image that is already saved still counts
            // as success.
            return true;
        }

        @Override
        protected void onPreExecute() {
            String extension;
            // The extension is taken from the big URL from the last dot on, e.g. ".../abc.png"
            // gives ".png"; without a big URL ".jpg" is used.
            if (!TextUtils.isEmpty(item.getBigUrl())) {
                    int lastDot = item.getBigUrl().lastIndexOf(".");
                    extension = item.getBigUrl().substring(lastDot);
            } else {
                extension = ".jpg";
            }

            File externalDownloadDir = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES);
            // Files go into a "Series Mate" folder inside the public Pictures folder, which is
            // created when missing.
            File myDownloadDir = new File(
                    externalDownloadDir.getAbsolutePath() + "/Series Mate/");
            if (!myDownloadDir.exists()) {
                myDownloadDir.mkdirs();
            }

            // Name is the title stripped to letters, digits, parentheses and brackets, then the
            // query, the 1-based page and the extension; e.g. title "Lost (2004)", query "poster",
            // index 2 give "Lost(2004)poster3.jpg".
            outputFile = new File(myDownloadDir,
                    "/" + (title == null ? "" : title).replaceAll(
                            "[^A-Za-z0-9()\\[\\]]", "")
                            + query
                            + (viewPager.getCurrentItem() + 1) + extension);
            
            // An existing file with the same name is kept; the download is skipped and no progress
            // notification is shown.
            if (!outputFile.exists()) {
                try {
                    // The "Low" setting prefers the medium URL; any other setting prefers the big
                    // one, and each falls back to the other when empty.
                    if (PreferenceUtils.getImageSize(context).equals("Low")) {
                        imageUrl = new URL(TextUtils.isEmpty(item.getMediumUrl()) ? item.getBigUrl()
                                : item.getMediumUrl());
                    } else {
                        imageUrl = new URL(TextUtils.isEmpty(item.getBigUrl()) ? item.getMediumUrl() :
                                item.getBigUrl());
                    }

                    // Progress notification 101 is cancelled in onPostExecute.
                    showProgressNotification(context);
                } catch (Exception e) {
                    imageUrl = null;
                }
            } else {
                imageUrl = null;
            }

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Without a context no toast or notification can be shown.
            if (context == null) {
                return;
            }

            if (notificationManager != null) {
                // Removes the progress notification whether the download worked or not.
                notificationManager.cancel(101);
            }

            if (result) {
                Toast.makeText(context,
                        getString(R.string.download_complete), Toast.LENGTH_SHORT)
                        .show();
                try {
                    // An error while building the finished notification still lets the media
                    // scanner run.
                    showDownloadedNotification(context, outputFile);
                } catch (Exception ex) {
                    // ignore
                }

                // inform the media scanner about the new file
                MediaScannerConnection.scanFile(context,
                        new String[]{outputFile.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } else {
                if (context == null) {
                    return;
                }
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();

                // "mounted" is the value of Environment.MEDIA_MOUNTED, so the extra message shows
                // when external storage is not ready.
                if (!"mounted".equals(Environment.getExternalStorageState())) {
                    Toast.makeText(context, "External SD card not mounted",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Show a notification with progress status.
     *
     * @param context The context to use. Required.
     */
    private void showProgressNotification(Context context) {
        // Begin building a Notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "background_sync");
        builder.setContentTitle(context.getString(R.string.app_name));
        // An indeterminate progress bar, since no byte progress is reported.
        builder.setContentText("Downloading " + title);
        builder.setProgress(100, 0, true);
        builder.setSmallIcon(R.drawable.ic_notification);
        // Id 101 is the one onPostExecute cancels.
        notificationManager.notify(101, builder.build());
    }

    /**
     * Show a notification with download info
     *
     * @param context The context to use. Required.
     * @param file    Image file.
     */
    private void showDownloadedNotification(Context context, File file) {
        // Without the activity, the task stack and pending intent below cannot be built.
        if (activity == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "images_download");
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_notification);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // From Android M on, the file is shared through a FileProvider content URI with read
        // permission; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Prepare intent which is triggered if the
            // notification is selected
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name followed by ".provider", and it must match the
            // provider declared for the app.
            Uri photoURI = androidx.core.content.FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName()
                            + ".provider",
                    file);
            intent.setDataAndType(photoURI, "image/*");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(this);
        stackBuilder.addParentStack(activity);
        stackBuilder.addNextIntent(intent);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // notification opens the file just saved.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Add the image as a big style
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // A downsampled copy of the saved file is the big picture; if decoding fails or
                // runs out of memory, the notification is posted without it.
                Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(
                        file.getPath(),
                        400);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap);
                style.setBigContentTitle(title);

                builder.setStyle(style);
            } catch (Exception e) {
                Log.e(tag, "Error creating big style notification: "
                        + e.toString());
            } catch (OutOfMemoryError e) {
                Log.e(tag, "Error creating big style notification: "
                        + e.toString());
            }

        }

        // Id 102 differs from the progress id 101, so cancelling the progress notification leaves
        // this one.
        notificationManager.notify(102, builder.build());
    }

}
