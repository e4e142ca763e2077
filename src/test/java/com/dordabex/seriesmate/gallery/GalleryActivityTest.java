/*
 * Exercises the image gallery on three entry paths: a person's photo strip, the download menu
 * entry, and a show's poster. Each test builds the calling activity, clicks the thumbnail, and
 * starts GalleryActivity from the intent it recorded, so the gallery gets exactly the extras the
 * app sends. The toolbar title shows whose images they are, and its subtitle shows the one-based
 * position out of the total. The download test points external storage at a temporary folder, then
 * follows the permission request, the file written and the notification that opens it.
 */
package com.dordabex.seriesmate.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.people.PeopleProfileActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.utils.IntentFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.menuItem;
import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.open;
import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * A fresh folder for each test, used as both the external storage root and the public Pictures
     * root.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /** Opens the gallery on a person's second photo, from the photo strip of their page. */
    private static GalleryActivity openOnSecondPhoto() throws Exception {
        Person hana = new Person(); // as the cast list hands her on; she has two photos
        hana.setId(203);
        hana.setName("Hana Sato");
        hana.setProfilePath("/sato-a.png");
        // A bare activity serves only as the context for IntentFactory.personIntent; the person
        // page is started from that intent.
        Activity cast = Robolectric.buildActivity(Activity.class).setup().get();
        PeopleProfileActivity person = Robolectric.buildActivity(PeopleProfileActivity.class,
                IntentFactory.personIntent(cast, hana)).setup().get();
        settle();
        RecyclerView photos = person.findViewById(R.id.recycler_view_photos);
        // Child 1 is the second photo in the strip, so the gallery should open at position 2 of 2.
        photos.getChildAt(1).findViewById(R.id.picture).performClick();
        Intent intent = shadowOf(person).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        settle();
        return gallery;
    }

    private static void tap(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Raw down and up events at the image's centre, 50 ms apart, go through the view's touch
        // handling rather than performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        settle();
    }

    @Test
    public void swipingCountsPagesAndTapTogglesFullScreen() throws Exception {
        GalleryActivity gallery = openOnSecondPhoto();
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals("Hana Sato", toolbar.getTitle().toString());
        // The subtitle is the one-based position over the count; moving the pager to item 0
        // changes it to "1/2".
        assertEquals("2/2", toolbar.getSubtitle().toString());

        ViewPager pager = gallery.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        settle();
        assertEquals("1/2", toolbar.getSubtitle().toString());

        View image = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.image);
        tap(image);
        // The first tap hides the toolbar and sets the fullscreen system UI flag; the second tap
        // restores both.
        assertEquals(View.GONE, toolbar.getVisibility());
        assertTrue((gallery.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        tap(image);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(0, gallery.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void downloadAsksForStorageThenSavesTheImageAndNotifies() throws Exception {
        // As on a device, the public Pictures folder lies inside the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        GalleryActivity gallery = openOnSecondPhoto();

        gallery.onOptionsItemSelected(menuItem(gallery, R.string.download));
        // The first download request only asks for write permission, so no file exists yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        File saved = new File(storage.getRoot(), "Pictures/Series Mate/HanaSatonull2.png");
        assertFalse(saved.exists());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is fed back by hand with request code 1 after granting, because Robolectric
        // does not answer permission dialogs.
        gallery.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(saved.length() > 0);
        assertEquals(gallery.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) gallery.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(manager).getNotification(102);
        // The notification opens the saved file through the app's content provider, with the space
        // in the folder name percent-encoded.
        assertEquals("content://com.dordabex.seriesmate.provider/pictures/Series%20Mate/HanaSatonull2.png",
                shadowOf(done.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void posterGalleryAddsTheShowsOtherPostersFromTmdb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without animations the gallery does not wait for the shared-element transition.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_key_animations), false).commit();
        ShowProfileActivity show = open(1001);
        show.findViewById(R.id.iv_poster_profile).performClick();
        // The poster click records a gallery intent, and the gallery is built from that intent.
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        settle();
        // "1/2" means the profile's poster plus one more poster fetched from TMDB.
        assertEquals("1/2", ((Toolbar) gallery.findViewById(R.id.toolbar)).getSubtitle().toString());
    }
}
