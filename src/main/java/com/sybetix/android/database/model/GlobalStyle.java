/*
 * Holds the application-wide colours, texts and sizes that are read back as one JSON object stored
 * in the Application row. Each field is a plain value exposed through a getter. The nested
 * background image is kept inside the same JSON rather than in a row of its own.
 */
package com.sybetix.android.database.model;

import java.io.Serializable;

/** Application colours and texts; kept as JSON in the Application row. */
public class GlobalStyle implements Serializable {
    /**
     * Colour values are kept as the strings stored in the JSON; nothing in this class parses or
     * checks them.
     */
    private String primaryColor;
    private String primaryTextColor;
    private String topBarBackgroundColor;
    private String topBarTextColor;
    private String topBarLabel;
    private String bodyBackgroundColor;
    private String bodyTextColor;
    private String bannerBackgroundColor;
    private String bannerTextColor;
    private String buttonBackgroundColor;
    private String buttonTextColor;
    private String buttonActiveTextColor;
    private String htmlWrapper;
    /**
     * Boxed, so it stays null when the stored JSON has no value for it.
     */
    private Integer baseTextSize;
    /**
     * Primitive, so it stays 0 when the stored JSON has no value for it, unlike the boxed
     * baseTextSize.
     */
    private int numberOfTabs;
    /**
     * Nested object serialized inside the same JSON text, with the id and version of a server
     * image.
     */
    private ImageContent bodyBackgroundContent;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public String getTopBarBackgroundColor() {
        return topBarBackgroundColor;
    }

    public String getTopBarTextColor() {
        return topBarTextColor;
    }

    public String getTopBarLabel() {
        return topBarLabel;
    }

    public String getBodyBackgroundColor() {
        return bodyBackgroundColor;
    }

    public String getBodyTextColor() {
        return bodyTextColor;
    }

    public String getBannerBackgroundColor() {
        return bannerBackgroundColor;
    }

    public String getBannerTextColor() {
        return bannerTextColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getButtonActiveTextColor() {
        return buttonActiveTextColor;
    }

    public String getHtmlWrapper() {
        return htmlWrapper;
    }

    public Integer getBaseTextSize() {
        return baseTextSize;
    }

    public int getNumberOfTabs() {
        return numberOfTabs;
    }

    public ImageContent getBodyBackgroundContent() {
        return bodyBackgroundContent;
    }
}
