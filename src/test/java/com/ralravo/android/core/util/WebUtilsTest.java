package com.ralravo.android.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bare addresses in content become links; markup and existing links stay as they are. */
public class WebUtilsTest {

    @Test
    public void bareAddressesBecomeLinks() {
        assertEquals("See <a href=\"http://www.example.com\">www.example.com</a>, or "
                        + "<a href=\"https://example.com/a?b=1\">https://example.com/a?b=1</a>.",
                WebUtils.linkifyHtml("See www.example.com, or https://example.com/a?b=1."));
        assertEquals("<p>Mail <a href=\"mailto:info@example.com\">info@example.com</a></p>",
                WebUtils.linkifyHtml("<p>Mail info@example.com</p>"));
    }

    @Test
    public void markupAndLinksStayAndNullIsEmpty() {
        String html = "<img src=\"http://example.com/i.png\"><a href=\"http://example.com\">http://example.com</a>";
        assertEquals(html, WebUtils.linkifyHtml(html));
        assertEquals("", WebUtils.linkifyHtml(null));
    }
}
