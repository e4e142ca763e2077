/*
 * Final intro slide that greets the signed-in user by name and avatar. It fills itself once the
 * activity is created and again on each ResetEvent, which the default EventBus delivers on the
 * main thread while the view exists. Moving past it requires a login.
 */
package com.dordabex.seriesmate.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.event.ResetEvent;
import com.dordabex.seriesmate.utils.ImageLoader;

import io.github.dreierf.materialintroscreen.SlideFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TraktReadyFragment extends SlideFragment {

    /**
     * Does nothing without stored settings and a user, or before the view exists. The greeting is
     * the intro_ready text, a space, then the user's name, or the username when the name is empty.
     */
    private void refreshUser() {
        if(DatabaseManager.getInstance().getSettings() != null && DatabaseManager.getInstance().getSettings().getUser() != null) {
            View view = getView();
            if(view != null) {
                TextView title = (TextView) view.findViewById(R.id.txt_title_slide);
                ImageView imageView = (ImageView) view.findViewById(R.id.image_slide);

                String name = DatabaseManager.getInstance().getSettings().getUser().getName();
                String username = TextUtils.isEmpty(name) ?
                        DatabaseManager.getInstance().getSettings().getUser().getUsername() :
                        name;

                title.setText(getActivity().getString(R.string.intro_ready) + " " + username);

                // The avatar loads from the full image URL, with the default user drawable as both
                // placeholder and error image.
                ImageLoader.loadImage(getContext(),
                        DatabaseManager.getInstance().getSettings().getUser().getImages().getAvatar().getFull(),
                        R.drawable.user_trakt, R.drawable.user_trakt, imageView);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshUser();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens per created view, so each unregister in onDestroyView matches one
        // register.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.trakt_ready_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResetEvent event) {
        refreshUser();
    }

    @Override public int backgroundColor() {
        return R.color.intro_third_page_background;
    }

    @Override public int buttonsColor() {
        return R.color.intro_third_button_background;
    }

    /**
     * Moving on stays blocked until the database reports a login; the connect prompt is the
     * message shown instead.
     */
    @Override public boolean canMoveFurther() {
        return DatabaseManager.getInstance().isLoggedIn();
    }

    @Override public String cantMoveFurtherErrorMessage() {
        return getString(R.string.connect_trakt);
    }
}
