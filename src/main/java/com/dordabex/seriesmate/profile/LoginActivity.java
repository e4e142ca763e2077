/*
 * Completes the Trakt sign-in when the app is opened through a view intent. It shows a waiting
 * header, pulls the authorization code from the intent's URI and asks TraktApi to trade it for
 * tokens. The asynchronous result decides which BooleanEvent is posted on the EventBus and which
 * toast appears, and the screen closes itself either way.
 */
package com.dordabex.seriesmate.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.apihelper.api.trakt.entities.Token;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.event.BooleanEvent;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Trakt login callback. It manages the callback request and exchange the code for the access token
 */

public class LoginActivity extends com.dordabex.seriesmate.BaseActivity {


    private TextView title;
    private TextView details;
    private RelativeLayout header;

    /**
     * Precondition: uri carries a "code" query parameter. Any exception thrown while starting the
     * request, such as a null uri making getQueryParameter fail, lands in the catch block and is
     * reported the same way as a rejected exchange.
     */
    private void exchangeCode(Uri uri) {
        try {
            String code = uri.getQueryParameter("code");
            TraktApi.getInstance().getAccessToken(code, false, new TraktApi.ApiResultCallback<Token>() {
                @Override
                public void onResult(Response response, boolean isSuccess, Token data) {

                    // Success needs all three: a successful call, a body, and a non-empty access
                    // token. An empty token string counts as failure.
                    if (isSuccess && data != null && !TextUtils.isEmpty(data.getAccessToken())) {
                        // Tokens are saved first, and the event and both sync calls come after, so
                        // these run with the new tokens already in preferences.
                        TraktPreferences.saveAccessTokenToPreferences(SeriesMateApp.getAppContext(), data.getAccessToken(), data.getRefreshToken());
                        EventBus.getDefault().post(new BooleanEvent(true));
                        TraktUpdaterManager.getInstance().startSync();
                        TraktUpdaterManager.getInstance().restartSync();
                        // Toasts use the application context rather than this activity, so they do
                        // not depend on the screen that finish() is about to close.
                        Toast.makeText(SeriesMateApp.getAppContext(), getString(R.string.success), Toast.LENGTH_LONG).show();
                    } else {
                        EventBus.getDefault().post(new BooleanEvent(false));
                        Toast.makeText(SeriesMateApp.getAppContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                    // Runs on both branches, so the screen closes whatever the outcome.
                    finish();
                }
            });
        } catch (Exception e) {
            EventBus.getDefault().post(new BooleanEvent(false));
            Toast.makeText(SeriesMateApp.getAppContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        title = (TextView) findViewById(R.id.login_page_title);
        details = (TextView) findViewById(R.id.login_page_details);
        header = (RelativeLayout) findViewById(R.id.login_page_header);
        header.setBackgroundColor(ThemeColorUtils.getPrimaryColor(activity));
        details.setVisibility(View.GONE);
        title.setText(activity.getString(R.string.connect_trakt_one_sec));

        Intent intent = getIntent();
        // Only ACTION_VIEW launches carry the callback URI. Other launches just show the waiting
        // header and never finish on their own.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            exchangeCode(getIntent().getData());
        }

    }


}
