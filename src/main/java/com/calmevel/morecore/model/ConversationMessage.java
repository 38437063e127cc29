/*
 * Data holder for one conversation message with sender, text, timestamp, media type and
 * attachment, plus type, status flags and typeClass.
 */
package com.calmevel.morecore.model;

public class ConversationMessage {
    public static final String IN_MESSAGE = "in_message";
    public static final String OUT_MESSAGE = "out_message";
    public String id;
    public String channel;
    public User sender;
    public String text;
    public String ts;
    public String media_type;
    public MessageAttachment attachment;

    public String unique_id;

    public String type;
    /**
     * loading, failed and showTime are plain booleans that start false.
     */
    public boolean loading;
    public boolean failed;
    public boolean showTime;
    public Class typeClass;

    public void setMessageType(String type) {
        this.type = type;
    }
}
