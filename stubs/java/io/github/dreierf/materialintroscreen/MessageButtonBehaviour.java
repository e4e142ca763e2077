// Stand-in for material-intro-screen's MessageButtonBehaviour (the library is not served here):
// the text and click action of a slide's message button.
package io.github.dreierf.materialintroscreen;

import android.view.View;

public class MessageButtonBehaviour {

    private final View.OnClickListener clickListener;
    private final String message;

    public MessageButtonBehaviour(View.OnClickListener clickListener, String message) {
        this.clickListener = clickListener;
        this.message = message;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getMessage() {
        return message;
    }
}
