/*
 * Drives the settings screens from SettingsActivity, built with IntentFactory's settings intent,
 * and keeps its ActivityController so that screens recreated by a choice can be read again. top
 * takes the last fragment as the visible preference screen, click performs a preference click and
 * settles, and choose clicks a list preference and picks a row of the dialog fragment it opens.
 * Tests check stored interface choices and their effect on a fresh MainActivity, the colour picker
 * and black background, Trakt force and background sync, the visibility of custom lists, and the
 * about and licence pages. Realm's default instance is used directly to seed lists and read the
 * results.
 */
package com.dordabex.seriesmate.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.userlists.UserlistsActivity;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, driven from SettingsActivity as the overflow menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        // The controller is kept because controller.get() is read again after choices that
        // recreate the screen.
        controller = Robolectric.buildActivity(SettingsActivity.class,
                IntentFactory.settingsIntent(RuntimeEnvironment.getApplication())).setup();
        TestSupport.settle();
        activity = controller.get();
    }

    private PreferenceFragmentCompat top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment is the newest sub-screen opened by click, so lookups search it instead
        // of the root.
        return (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
    }

    private Preference preference(int key) {
        return top().findPreference(activity.getString(key));
    }

    private void click(int key) throws Exception {
        preference(key).performClick();
        TestSupport.settle();
    }

    /** Opens a list setting's dialog and picks one of its entries. */
    private void choose(int key, int index) throws Exception {
        // The fragment is taken before the click, because its parent fragment manager is where the
        // preference dialog is shown.
        PreferenceFragmentCompat fragment = top();
        click(key);
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        TestSupport.settle();
        // Some choices recreate the screen, as the app does on a look-and-feel change.
        activity = controller.get();
    }

    @Test
    public void userInterfaceChoicesAreStoredAndShown() throws Exception {
        click(R.string.settings_user_interface_category);
        assertEquals("User interface", activity.getSupportActionBar().getTitle());

        choose(R.string.settings_key_number_format, 1);
        // Format choice 1 turns season 1, episode 5 into S01E05, and the summary shows the sample
        // pair S01E01.
        assertEquals("S01E05", UiUtils.formatPair(1, 5));
        assertEquals("S01E01", preference(R.string.settings_key_number_format).getSummary());

        // The widget tabs (values 20-24) are named from slot 4 on.
        choose(R.string.settings_key_default_tab, 6);
        // Slot 6 is value 22: the widget tabs 20-24 start at slot 4, so slot 6 gives 20 + 2.
        assertEquals(22, PreferenceUtils.getDefaultTab(activity));
        assertEquals("Ratings", preference(R.string.settings_key_default_tab).getSummary());
        // and the next start opens that page of the user's lists
        PreferenceUtils.setSplashscreenShown(activity, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lists = shadowOf(main).getNextStartedActivity();
        assertEquals(UserlistsActivity.class.getName(), lists.getComponent().getClassName());
        assertEquals(2, lists.getIntExtra("page", -1));

        // Large text is larger than small text on the next screen
        choose(R.string.settings_key_text_size, 0);
        // Each call builds a new MainActivity, so the size reflects the setting stored at that
        // moment.
        float small = dashboardTitleSize();
        choose(R.string.settings_key_text_size, 2);
        assertTrue(dashboardTitleSize() > small);

        click(R.string.settings_key_theme_color);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsDialogActivity.class.getName(), picker.getComponent().getClassName());
        // The theme colour entry does not pick in place; it starts SettingsDialogActivity with the
        // colour picker action.
        assertEquals("action_preference_dialog_color_picker", picker.getAction());
    }

    private static float dashboardTitleSize() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return ((TextView) main.findViewById(R.id.wrapper_trending).findViewById(R.id.row_title)).getTextSize();
    }

    @Test
    public void themePickerStoresTheChosenColour() throws Exception {
        Robolectric.buildActivity(SettingsDialogActivity.class, IntentFactory.ColorPickerIntents.colorPickerIntent(activity)).setup();
        // Swatches carry their hex string as a tag, so the view with this tag is the swatch for
        // that colour.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("#C41915").performClick();
        TestSupport.settle();
        // The settings below take the new colour at once.
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // The controller's current activity is read, since picking a colour may recreate it.
        assertEquals(Color.parseColor("#C41915"), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void blackBackgroundTurnsOnAmoledAndRestartsTheApp() throws Exception {
        SettingsDialogActivity picker = Robolectric.buildActivity(SettingsDialogActivity.class,
                IntentFactory.ColorPickerIntents.colorPickerIntent(activity)).setup().get();
        ArrayList<View> boxes = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(boxes, activity.getString(R.string.black_background), View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text is the black background label is clicked.
        boxes.get(0).performClick();
        TestSupport.settle();

        assertTrue(PreferenceUtils.isAmoledTheme(activity));
        // The picker starts MainActivity while the settings activity finishes, which together
        // restart the app's screens.
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forceSyncAsksSignedOutUsersToSignIn() throws Exception {
        // Opens the Trakt category first, so that the force sync key is on the top screen.
        click(R.string.traktv);
        click(R.string.settings_key_trakt_force_sync);
        // Signed out, force sync starts the intro instead of syncing.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forceSyncReplacesLocalDataWithTheAccount() throws Exception {
        TestSupport.signIn();
        // Weekend exists only on the account and Stale only locally, so the result shows which
        // side won.
        TestSupport.callAsUser("POST", "users/me/lists", "{\"name\":\"Weekend\"}");
        Realm realm = Realm.getDefaultInstance();
        addList(realm, "Stale");

        click(R.string.traktv);
        click(R.string.settings_key_trakt_force_sync);

        List<String> names = new ArrayList<>();
        for (CustomList list : realm.where(CustomList.class).findAll()) {
            names.add(list.getName());
        }
        realm.close();
        // Only Weekend is left: the local list that is not on the account was dropped.
        assertEquals(Collections.singletonList("Weekend"), names);
    }

    @Test
    public void backgroundSyncSwitchArmsAndCancelsTheDailyJob() throws Exception {
        click(R.string.traktv);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        click(R.string.settings_key_trakt_background_sync);
        // One alarm after switching on and none after switching off, so the second click cancels
        // what the first armed.
        assertEquals(1, alarms.getScheduledAlarms().size());
        click(R.string.settings_key_trakt_background_sync);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void customListsAreSortedByNameAndCanBeHidden() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        addList(realm, "Zebra");
        addList(realm, "Anime");
        click(R.string.traktv);
        click(R.string.settings_key_trakt_manage_custom_lists);
        PreferenceCategory lists = (PreferenceCategory) preference(R.string.settings_key_visibility_per_custom_list);
        // Zebra was added before Anime yet is listed second, so the order comes from the names,
        // not from insertion.
        assertEquals("Anime", lists.getPreference(0).getTitle());
        assertEquals("Zebra", lists.getPreference(1).getTitle());

        // Clicking a list's entry marks that list hidden in Realm.
        lists.getPreference(1).performClick();
        TestSupport.settle();
        assertTrue(realm.where(CustomList.class).equalTo("name", "Zebra").findFirst().isHidden());
        realm.close();
    }

    @Test
    public void othersShowTheVersionAboutAndLicences() throws Exception {
        click(R.string.settings_other_category);
        // The about summary joins the app name and its version.
        assertEquals("SeriesMate 1.3.0", preference(R.string.settings_key_about).getSummary());

        click(R.string.settings_key_about);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The about dialog shows the others_about text as its message.
        assertEquals(activity.getString(R.string.others_about), message.getText().toString());

        click(R.string.settings_key_open_souce_licenses);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LicencesActivity licences = Robolectric.buildActivity(LicencesActivity.class, intent).setup().get();
        TestSupport.settle();
        WebView page = licences.findViewById(R.id.licensesFragmentWebView);
        // The licence page loads its HTML through loadDataWithBaseURL, and the shadow keeps the
        // data of the last such call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Open source libraries"));
    }

    private static void addList(Realm realm, String name) {
        CustomList list = new CustomList();
        list.setName(name);
        // Written in its own transaction, so the list is stored before any screen queries Realm.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(list));
    }
}
