package com.evrizo.mobile.android.ui;

/**
 * One entry of the sliding menu: its tab position (0-13, or 20-24 for web pages), its title and,
 * for a web page, the URL it opens.
 */
public class SlideMenuItem {

    private final int position;
    private final String title;
    private final String webViewURL;

    public SlideMenuItem(int position, String title, String webViewURL) {
        this.position = position;
        this.title = title;
        this.webViewURL = webViewURL;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getWebViewURL() {
        return webViewURL;
    }

    @Override
    public String toString() {
        return title;
    }
}
