// Replacement for the outside HTML text builder (no registry serves it): builds simple HTML for Html.fromHtml.
package com.html.text.builder;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;

public class HtmlTextBuilder {
    private final StringBuilder html = new StringBuilder();
    /** Tags opened by bold() and closed at the end of the text. */
    private final Deque<String> openTags = new ArrayDeque<>();

    public HtmlTextBuilder append(String text) {
        html.append(TextUtils.htmlEncode(text));
        return this;
    }

    public HtmlTextBuilder bold() {
        html.append("<b>");
        openTags.push("</b>");
        return this;
    }

    public Font font() {
        return new Font();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(html);
        for (String closeTag : openTags) {
            result.append(closeTag);
        }
        return result.toString();
    }

    /** A font element; close() writes it to the builder. */
    public class Font {
        private Integer color;
        private final StringBuilder text = new StringBuilder();

        public Font color(int color) {
            this.color = color;
            return this;
        }

        public Font text(String text) {
            this.text.append(TextUtils.htmlEncode(text));
            return this;
        }

        public HtmlTextBuilder close() {
            html.append("<font");
            if (color != null) {
                html.append(String.format(" color=\"#%06X\"", color & 0xFFFFFF));
            }
            html.append('>').append(text).append("</font>");
            return HtmlTextBuilder.this;
        }
    }
}
