package com.dordabex.seriesmate.fragment;

import com.dordabex.seriesmate.BaseFragment;

/**
 * Base fragment for the pages of a profile screen.
 */
public abstract class BaseProfileFragment extends BaseFragment {

    /**
     * Each profile page subclass defines its own readiness check and position handling.
     */
    public abstract boolean isReady();

    public abstract void setPosition(int position);

}
