/*
 * Single-method callback for a change, with a boolean completion flag.
 */
package com.dordabex.seriesmate.sync.callback;

public interface ValueListener {
    void onValueChanged(boolean isFinished);
}
