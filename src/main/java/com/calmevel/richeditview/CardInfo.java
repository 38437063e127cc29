package com.calmevel.richeditview;

/**
 * Codes of link cards: the card kind ("link", "video", "music") as the number the topic HTML is
 * written from, and the icon shown for a site code.
 */
public class CardInfo {

    public static final int TYPE_LINK = 5;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_MUSIC = 7;

    public static int getTypeByCode(String type) {
        if ("video".equals(type)) {
            return TYPE_VIDEO;
        } else if ("music".equals(type)) {
            return TYPE_MUSIC;
        }
        return TYPE_LINK;
    }

    /**
     * An icon code that is itself an address (as read back from a topic's HTML) is the icon;
     * no other code has a known icon, so it gives "".
     */
    public static String getIconByCode(String code) {
        if (code != null && (code.startsWith("http://") || code.startsWith("https://"))) {
            return code;
        }
        return "";
    }
}
