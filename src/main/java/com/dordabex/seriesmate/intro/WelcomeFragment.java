/*
 * First intro slide. It fills the shared slide layout with the welcome title and subtitle, a local
 * illustration and a remote background, and uses the same colour pair as the sign-in slide.
 */
package com.dordabex.seriesmate.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.UiUtils;

import io.github.dreierf.materialintroscreen.SlideFragment;

public class WelcomeFragment extends SlideFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slide, container, false);
        TextView title = (TextView) view.findViewById(R.id.txt_title_slide);
        TextView description = (TextView) view.findViewById(R.id.txt_description_slide);
        ImageView background = (ImageView) view.findViewById(R.id.background_slide);
        // Description gets 10 dp of left and right padding, converted to pixels.
        description.setPadding((int) UiUtils.dpToPx(getContext(), 10), 0, (int) UiUtils.dpToPx(getContext(), 10), 0);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_slide);

        title.setText(getActivity().getString(R.string.intro_welcome));
        description.setText(getActivity().getString(R.string.intro_welcome_subtitle));
        imageView.setImageResource(R.drawable.welcome_slide);

        // The background view is made visible, then filled from a remote image with a placeholder
        // shown while it loads.
        background.setVisibility(View.VISIBLE);
        ImageLoader.loadImageWithPlaceholder(getActivity(), "https://i.imgur.com/egoHmyI.jpg", background);

        return view;
    }

    /**
     * Colours are returned as resource ids, not resolved values.
     */
    @Override public int backgroundColor() {
        return R.color.intro_second_page_background;
    }

    @Override public int buttonsColor() {
        return R.color.intro_second_button_background;
    }
}
