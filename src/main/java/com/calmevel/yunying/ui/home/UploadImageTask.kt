/*
 * Uploads a reply image as a Runnable. STSUtils sends the file under "topic", and only when the
 * upload succeeds does the attachment receive its URL, built from the file, before it is passed to
 * TopicDetailActivity.publishReply.
 */
package com.calmevel.yunying.ui.home

import com.calmevel.morecore.model.ReplyAttachment
import com.calmevel.yunying.utils.STSUtils

import java.io.File

class UploadImageTask(private val activity: TopicDetailActivity, private val file: File, private val attachment: ReplyAttachment) : Runnable {


    override fun run() {
        STSUtils.upload("topic", null, file.path, object : STSUtils.STSListener() {
            override fun success() {
                attachment.url = STSUtils.buildUploadImageUrl(file)
                activity.publishReply(attachment)
            }
        })
    }
}
