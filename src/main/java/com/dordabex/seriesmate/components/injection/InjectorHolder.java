package com.dordabex.seriesmate.components.injection;

import com.dordabex.seriesmate.userlists.ListDetailsActivity;

/**
 * Hands screens the component that fills their injected members.
 */
public class InjectorHolder {

    private static final Component COMPONENT = new Component();

    private InjectorHolder() {
    }

    public static Component getComponent() {
        return COMPONENT;
    }

    public static class Component {

        /**
         * ListDetailsActivity reads everything from its intent and has no injected members, so
         * there is nothing to fill.
         */
        public void inject(ListDetailsActivity activity) {
        }
    }
}
