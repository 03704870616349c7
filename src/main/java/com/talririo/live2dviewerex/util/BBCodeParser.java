/*
 * Escapes the input as HTML, then runs the regex rules in table order, each one a replaceAll over
 * the whole text.
 */
package com.talririo.live2dviewerex.util;

/**
 * Turns the BBCode of workshop descriptions into the HTML that TextView shows.
 */
public class BBCodeParser {
    /**
     * (?s) lets a tag pair span lines, which matters because line breaks become <br> only in the
     * last rule. The lazy .*? pairs each opening tag with its nearest closing one.
     */
    private static final String[][] RULES = {
            {"(?s)\\[b\\](.*?)\\[/b\\]", "<b>$1</b>"},
            {"(?s)\\[i\\](.*?)\\[/i\\]", "<i>$1</i>"},
            {"(?s)\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"},
            {"(?s)\\[strike\\](.*?)\\[/strike\\]", "<strike>$1</strike>"},
            {"(?s)\\[h1\\](.*?)\\[/h1\\]", "<h1>$1</h1>"},
            {"(?s)\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
            {"(?s)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"},
            {"(?s)\\[img\\](.*?)\\[/img\\]", "<a href=\"$1\">$1</a>"},
            {"\\[list\\]|\\[/list\\]", ""},
            {"\\[\\*\\]", "&#8226; "},
            {"\r?\n", "<br>"},
    };

    public static String bbcode2Html(String bbcode) {
        // Escaping runs before the rules, so the tags they add stay live while any markup already
        // in the text shows literally. & is escaped first so later entities are not escaped twice.
        // Input must not be null. Example: "[b]a<b[/b]" becomes "<b>a&lt;b</b>".
        String html = bbcode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        for (String[] rule : RULES) {
            html = html.replaceAll(rule[0], rule[1]);
        }
        return html;
    }
}
