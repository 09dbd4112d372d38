/*
 * Rewrites HTML so that bare web and e-mail addresses in its text become anchors. linkifyHtml
 * walks the tags found by TAG and copies each one unchanged. It hands every text run between tags
 * to appendText, together with a flag telling whether the run lies inside an <a> element. Runs
 * inside an anchor are copied untouched.
 */
package com.ralravo.android.core.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** HTML helpers for content shown in web views. */
public final class WebUtils {

    /**
     * A tag is any '<' up to the next '>'; a '>' inside an attribute value ends the match early.
     */
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern LINK = Pattern.compile(
            "\\b(?:((?:https?://|www\\.)[^\\s<>\"']*[^\\s<>\"'.,;:!?)])|([\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+))",
            Pattern.CASE_INSENSITIVE);

    private WebUtils() {
    }

    /**
     * Turns bare web addresses and e-mail addresses in the text of the HTML into links; text inside
     * tags and existing anchors is left alone. Null gives "".
     */
    public static String linkifyHtml(String html) {
        if (html == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(html.length());
        Matcher tag = TAG.matcher(html);
        int pos = 0;
        boolean inAnchor = false;
        while (tag.find()) {
            appendText(out, html.substring(pos, tag.start()), inAnchor);
            String name = tag.group().toLowerCase(Locale.US);
            // Matches "<a>" and "<a href=...>" but not "<abbr>"; (?s) lets a tag that spans lines
            // still match.
            if (name.matches("(?s)<a[\\s>].*")) {
                inAnchor = true;
            } else if (name.startsWith("</a")) {
                inAnchor = false;
            }
            out.append(tag.group());
            pos = tag.end();
        }
        appendText(out, html.substring(pos), inAnchor);
        return out.toString();
    }

    private static void appendText(StringBuilder out, String text, boolean inAnchor) {
        if (inAnchor) {
            out.append(text);
            return;
        }
        Matcher m = LINK.matcher(text);
        int pos = 0;
        while (m.find()) {
            String link = m.group();
            String href;
            if (m.group(2) != null) {
                href = "mailto:" + link;
            } else if (link.toLowerCase(Locale.US).startsWith("www.")) {
                href = "http://" + link;
            } else {
                href = link;
            }
            out.append(text, pos, m.start()).append("<a href=\"").append(href).append("\">")
                    .append(link).append("</a>");
            pos = m.end();
        }
        out.append(text.substring(pos));
    }
}
