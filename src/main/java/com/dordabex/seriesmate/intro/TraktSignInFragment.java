/*
 * Sign-in slide built from the shared slide layout, with title and description text, a local
 * illustration and a remote background image. Moving on is blocked until a login exists, and the
 * connect prompt explains why.
 */
package com.dordabex.seriesmate.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.UiUtils;

import io.github.dreierf.materialintroscreen.SlideFragment;

public class TraktSignInFragment extends SlideFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slide, container, false);
        TextView title = (TextView) view.findViewById(R.id.txt_title_slide);
        TextView description = (TextView) view.findViewById(R.id.txt_description_slide);
        ImageView background = (ImageView) view.findViewById(R.id.background_slide);
        // Adds 10 dp of left and right padding to the description, converted to pixels; top and
        // bottom stay 0.
        description.setPadding((int) UiUtils.dpToPx(getContext(), 10), 0, (int) UiUtils.dpToPx(getContext(), 10), 0);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_slide);

        title.setText(getActivity().getString(R.string.login_sigup_with_trakt_account));
        description.setText(getActivity().getString(R.string.login_sigup_with_trakt_account_detail));
        // An OutOfMemoryError while decoding the illustration is caught, so the slide still shows
        // without the picture.
        try {
            imageView.setImageResource(R.drawable.sync_slide);
        } catch (OutOfMemoryError e) {
        }

        // The background view is made visible, then the remote image loads into it behind the
        // loader's placeholder.
        background.setVisibility(View.VISIBLE);
        ImageLoader.loadImageWithPlaceholder(getActivity(), "https://i.imgur.com/SVt6WLk.jpg", background);

        return view;
    }

    @Override public int backgroundColor() {
        return R.color.intro_second_page_background;
    }

    @Override public int buttonsColor() {
        return R.color.intro_second_button_background;
    }

    /**
     * Stays false until the database reports a login, which the activity's slide button starts.
     */
    @Override public boolean canMoveFurther() {
        return DatabaseManager.getInstance().isLoggedIn();
    }

    @Override public String cantMoveFurtherErrorMessage() {
        return getString(R.string.connect_trakt);
    }
}
