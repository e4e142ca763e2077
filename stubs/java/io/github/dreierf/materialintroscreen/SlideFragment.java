// Stand-in for material-intro-screen's SlideFragment (the library is not served here): one page of
// a MaterialIntroActivity. Subclasses give its view and colours.
package io.github.dreierf.materialintroscreen;

import androidx.fragment.app.Fragment;

public abstract class SlideFragment extends Fragment {

    /** Colour resource of the page background. */
    public abstract int backgroundColor();

    /** Colour resource of the buttons. */
    public abstract int buttonsColor();

    /** False keeps the intro on this slide. */
    public boolean canMoveFurther() {
        return true;
    }

    /** Shown when the user tries to leave a slide that cannot be left yet. */
    public String cantMoveFurtherErrorMessage() {
        return "Please complete this step first";
    }
}
