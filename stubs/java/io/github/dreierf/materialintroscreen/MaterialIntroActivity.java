// Stand-in for material-intro-screen's MaterialIntroActivity (the library is not served here): shows
// the added slides one at a time with back and next buttons and each slide's message button. Next
// (or the D-pad right key) is refused with the slide's message while it cannot move further, and
// after the last slide the activity finishes. The result is left to the subclass.
package io.github.dreierf.materialintroscreen;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<>();
    private final List<MessageButtonBehaviour> behaviours = new ArrayList<>();
    private LinearLayout root;
    private int containerId;
    private Button backButton;
    private Button messageButton;
    private Button nextButton;
    private boolean backHidden;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored slide fragment looks for the container id it was added to.
        containerId = savedInstanceState != null ? savedInstanceState.getInt("container") : View.generateViewId();
        current = savedInstanceState != null ? savedInstanceState.getInt("slide") : 0;

        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        backButton = button("Back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                moveBack();
            }
        });
        messageButton = button("");
        nextButton = button("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                moveNext();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(backButton);
        bar.addView(messageButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) show(Math.min(current, slides.size() - 1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("container", containerId);
        outState.putInt("slide", current);
    }

    public void addSlide(SlideFragment slide) {
        addSlide(slide, null);
    }

    public void addSlide(SlideFragment slide, MessageButtonBehaviour behaviour) {
        slides.add(slide);
        behaviours.add(behaviour);
    }

    public void hideBackButton() {
        backHidden = true;
        backButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            moveNext();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            moveBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setId(View.generateViewId());
        button.setText(text);
        return button;
    }

    /**
     * Slides change only through the Next and Back buttons and the D-pad keys here; the library
     * shows its slides in a pager that can also be swiped.
     */
    private void moveNext() {
        if (slides.isEmpty()) return;
        SlideFragment slide = slides.get(current);
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
        } else if (current == slides.size() - 1) {
            finish();
        } else {
            show(current + 1);
        }
    }

    private void moveBack() {
        if (current > 0) show(current - 1);
    }

    private void show(int index) {
        current = index;
        SlideFragment slide = slides.get(index);
        getSupportFragmentManager().beginTransaction().replace(containerId, slide).commitNow();

        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        ColorStateList buttonsColor = ColorStateList.valueOf(ContextCompat.getColor(this, slide.buttonsColor()));
        backButton.setBackgroundTintList(buttonsColor);
        messageButton.setBackgroundTintList(buttonsColor);
        nextButton.setBackgroundTintList(buttonsColor);

        backButton.setVisibility(index == 0 || backHidden ? View.GONE : View.VISIBLE);
        nextButton.setText(index == slides.size() - 1 ? "Done" : "Next");
        MessageButtonBehaviour behaviour = behaviours.get(index);
        messageButton.setVisibility(behaviour == null ? View.INVISIBLE : View.VISIBLE);
        if (behaviour != null) {
            messageButton.setText(behaviour.getMessage());
            messageButton.setOnClickListener(behaviour.getClickListener());
        }
    }
}
