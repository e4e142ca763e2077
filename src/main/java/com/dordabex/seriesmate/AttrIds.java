package com.dordabex.seriesmate;

/**
 * Styleable arrays read in code. shadowAttr holds the one attribute TransitionArcMotion reads:
 * its arc height (index 0).
 */
public class AttrIds {

    public static final int[] shadowAttr = {R.attr.arcHeight};
}
