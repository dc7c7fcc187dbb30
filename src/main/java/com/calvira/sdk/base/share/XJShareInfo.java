package com.calvira.sdk.base.share;

/**
 * What is shared. The server's share answer fills shareUrl; the game fills the rest.
 */
public class XJShareInfo {
    /**
     * An XJShareType type.
     */
    public int shareType;
    public String title;
    public String description;
    /**
     * Drawable resource id of the logo.
     */
    public int logo;
    public String imageUrl;
    public String shareUrl;
    /**
     * Target inside the platform (e.g. chat or timeline), chosen in the share dialog.
     */
    public int scene;
}
