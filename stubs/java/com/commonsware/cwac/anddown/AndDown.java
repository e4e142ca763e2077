// Stand-in for cwac AndDown (the native library is not served here): converts Markdown to HTML
// with the served commonmark library.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {

    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public String markdownToHtml(String markdown) {
        return renderer.render(parser.parse(markdown));
    }
}
