/*
 * Hosts the settings pages as a stack. showFragment adds each page on top of the previous one in
 * the container, pushes a back-stack entry and records its title. Back or up pops one page and
 * restores the title below it. titles runs parallel to the back stack, one entry per pushed page.
 */
package com.dordabex.seriesmate.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * One title per back-stack entry, in push order; the last one is the toolbar title.
     */
    private List<String> titles = new ArrayList<>();

    private void setupToolbar() {
        if (activity == null) {
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ThemeColorUtils.applyToolbarColor(SettingsActivity.this, toolbar);

        // The root settings fragment and its title are only added when getSupportFragmentManager().getBackStackEntryCount() is zero.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showFragment(new MainSettingsFragment(), activity.getString(R.string.nav_menu_settings));
        }
    }

    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // add, not replace, so earlier pages stay in the container underneath the new one.
        fm.add(R.id.container, fragment);
        fm.addToBackStack(null);
        fm.commit();

        titles.add(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Pops only when a sub-page sits above the root. Example: root plus the notifications page
        // gives a count of 2, so that page is popped, its title removed and the root title shown
        // again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
            // An exception from reading titles is caught and logged; the page is still popped.
            try {
                titles.remove(titles.size() - 1);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(titles.get(titles.size() - 1));
                }
            } catch (Exception e) {
                Log.e(logTag, "Unable to set action bar title");
            }
        } else {
            // With only the root left, the default back handling runs.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar);
        setTheme(R.style.AppTheme);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu item with an empty or null title gets "" as its title.
        if (TextUtils.isEmpty(item.getTitle())) {
            item.setTitle("");
        }

        if (item.getItemId() == android.R.id.home) {
            // Up in the toolbar takes the same path as back, so titles stays in step with the back
            // stack.
            onBackPressed();
            return true;
        }
        return false;
    }
}
