/*
 * Data holder for a conversation whose getter supplies a placeholder top message when none is set.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.R;

public class Conversation {
    public String channel;
    public int unread_count;
    public ConversationMessage top_message;
    public User partner;
    public String read_ts;

    public ConversationMessage getTop_message() {
        // When top_message is null, the getter builds a text message from the
        // morecore_no_pl_message string, stores it in the field and returns it, so later calls
        // return that same object. ts is the current time in whole seconds: 5999 ms gives "5".
        // MoreCore.context must be set before this runs.
        if (top_message == null) {
            top_message = new ConversationMessage();
            top_message.text = MoreCore.context.getString(R.string.morecore_no_pl_message);
            top_message.ts = String.valueOf(System.currentTimeMillis() / 1000);
            top_message.media_type = "text";
            return top_message;
        }
        return top_message;
    }
}
