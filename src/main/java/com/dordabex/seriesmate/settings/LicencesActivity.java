/*
 * Shows the bundled open-source licence text. The activity sets up a toolbar with an up arrow and
 * places LicencesFragment in its container. The fragment reads the raw HTML resource on a
 * background AsyncTask, then swaps its progress bar for a WebView showing the text. Its views are
 * bound in onCreateView, loading starts in onActivityCreated, and a task still running is
 * cancelled in onDestroy.
 */
package com.dordabex.seriesmate.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.BaseFragment;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ThemeColorUtils.applyToolbarColor(LicencesActivity.this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.open_source_licences);

        // create fragment
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // replace, not add, so the container holds only this one fragment.
        fm.replace(R.id.container, new LicencesFragment());
        fm.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the system back button.
            onBackPressed();
            return true;
        }
        return false;
    }

    public static class LicencesFragment extends BaseFragment {

        /**
         * Held only while loading; onPostExecute clears it, so onDestroy cancels only a task that
         * has not yet delivered its text.
         */
        private AsyncTask<Void, Void, String> loadTask;
        private ProgressBar progressBar;
        private WebView webView;

        private void loadLicences() {
            loadTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    InputStream inputStream = getActivity().getResources().openRawResource(R.raw.licenses);

                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder all = new StringBuilder();
                    try {
                        String line;
                        // Each line gets a trailing "\n", so a resource with lines "a" and "b"
                        // yields "a\nb\n".
                        while ((line = in.readLine()) != null) {
                            all.append(line);
                            all.append("\n");
                        }
                        in.close();
                    } catch (IOException ignored) {
                    }
                    // On an IOException the text read so far is returned, which may be empty, and
                    // the WebView shows just that.
                    return all.toString();
                }

                @Override
                protected void onPostExecute(String text) {
                    super.onPostExecute(text);
                    // The fragment may have been detached, or the task cancelled, while the
                    // resource was read; the views are then left untouched.
                    if (getActivity() == null || isCancelled()) {
                        return;
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    // No base URL and no history URL are given; the string is rendered as UTF-8
                    // HTML.
                    webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    loadTask = null;
                }
            }.execute();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // This runs after onCreateView, so progressBar and webView are already bound when the
            // task's result arrives.
            super.onActivityCreated(savedInstanceState);
            loadLicences();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.licenses_fragment, container, false);
            progressBar = (ProgressBar) v.findViewById(R.id.licensesFragmentIndeterminateProgress);
            webView = (WebView) v.findViewById(R.id.licensesFragmentWebView);
            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (loadTask != null) {
                // cancel(true) makes AsyncTask skip onPostExecute, so the text is never written
                // into the views of a destroyed fragment.
                loadTask.cancel(true);
            }
        }
    }
}
