package com.calmevel.morecore.model;

import java.io.Serializable;

/**
 * A link preview: what the url-meta service tells about a URL, shown as a card in a topic.
 * type is the card kind ("link", "music" or "video"), typeI the code of the site icon.
 */
public class UrlCard implements Serializable {
    public String url;
    public String title;
    public String short_desc;
    public String sitename;
    public String thumbnail;
    public String type;
    public String typeI;

    /**
     * Keeps the type the service gave as the icon code (unless one came) and narrows type to the
     * card kind: music or video when the given type names one, link otherwise.
     */
    public void setCardType() {
        if (typeI == null || typeI.isEmpty()) {
            typeI = type;
        }
        String given = type == null ? "" : type.toLowerCase();
        if (given.contains("music")) {
            type = "music";
        } else if (given.contains("video")) {
            type = "video";
        } else {
            type = "link";
        }
    }
}
