/*
 * Groups a page of notifications into runs for display. merge walks the list in order and uses
 * isDelete to drop entries whose content is flagged deleted. It appends each remaining entry to
 * the newest group when isMerge matches it to that group's first entry, and otherwise starts a new
 * group.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.Notification
import com.calmevel.morecore.utils.Constants

class NotificationResponse : BaseResponse(){

    var notifications:ArrayList<Notification> = ArrayList()
    var meta:Meta = Meta()

    /**
     * One display group. merge never creates an empty group, so mergeList[0] always exists in the
     * groups it returns.
     */
    inner class MergeNotification{
        var mergeList:ArrayList<Notification> = ArrayList()
    }

    /**
     * For example, [reply on topic 7, reply on topic 7, favorite of topic 7, reply on topic 7]
     * gives groups of sizes 2, 1 and 1, because only the newest group can grow. Skipped deleted
     * entries do not break a run, and an empty list returns an empty result.
     */
    fun merge():List<MergeNotification>{
        val listMerge:ArrayList<MergeNotification> = ArrayList()
        for (i in 0 until notifications.size){
            if(listMerge.size>0){
                if(!isDelete(notifications[i])) {
                    // All entries in a group share the key that was compared, so checking the
                    // first entry gives the same answer as checking any other.
                    val notiMerge = listMerge[listMerge.size - 1].mergeList[0]
                    val notiCurrent = notifications[i]
                    if (isMerge(notiCurrent, notiMerge)) {
                        listMerge[listMerge.size - 1].mergeList.add(notifications[i])
                    } else {
                        val merge = MergeNotification()
                        merge.mergeList.add(notifications[i])
                        listMerge.add(merge)
                    }
                }
            }else {
                if (!isDelete(notifications[i])) {
                    val merge = MergeNotification()
                    merge.mergeList.add(notifications[i])
                    listMerge.add(merge)
                }
            }
        }
        return listMerge
    }

    /**
     * Entries merge only when their kinds are equal and they point at the same topic, or at the
     * same parent reply for reply-to-reply kinds; any unlisted kind never merges.
     */
    private fun isMerge(notiCurrent: Notification, notiMerge: Notification): Boolean {
        if(notiCurrent.kind == notiMerge.kind){
            when(notiCurrent.kind){
                Constants.NOTIFICATION_TOPIC_REPLY,
                Constants.NOTIFICATION_MENTION_IN_PARENT_REPLY ->{
                    return (notiCurrent.content.topic.id == notiMerge.content.topic.id)
                }
                Constants.NOTIFICATION_REPLY_REPLY,
                Constants.NOTIFICATION_MENTION_IN_CHILD_REPLY ->{
                    return (notiCurrent.content.parent_reply.id == notiMerge.content.parent_reply.id)
                }
                Constants.NOTIFICATION_MENTION_IN_TOPIC,
                Constants.NOTIFICATION_TOPIC_FAVORITED,
                Constants.NOTIFICATION_TOPIC_REACTION ->{
                    return (notiCurrent.content.topic.id == notiMerge.content.topic.id)
                }
                else->{
                    return false
                }
            }
        }
        return false
    }

    /**
     * An entry counts as deleted when any content it refers to for its kind is flagged deleted;
     * unlisted kinds are never dropped.
     */
    private fun isDelete(notiCurrent: Notification): Boolean {
        when(notiCurrent.kind){
            Constants.NOTIFICATION_TOPIC_REPLY,
            Constants.NOTIFICATION_MENTION_IN_PARENT_REPLY ->{
                return notiCurrent.content.topic.deleted || notiCurrent.content.reply.deleted
            }
            Constants.NOTIFICATION_REPLY_REPLY,
            Constants.NOTIFICATION_MENTION_IN_CHILD_REPLY ->{
                return notiCurrent.content.parent_reply.deleted || notiCurrent.content.child_reply.deleted
            }
            Constants.NOTIFICATION_MENTION_IN_TOPIC,
            Constants.NOTIFICATION_TOPIC_FAVORITED,
            Constants.NOTIFICATION_TOPIC_REACTION ->{
                return notiCurrent.content.topic.deleted
            }
            else->{
                return false
            }
        }
    }
}
