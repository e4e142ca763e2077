package com.dordabex.seriesmate.components;

/**
 * The text of a list header, such as a custom list's description.
 */
public class TextContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
