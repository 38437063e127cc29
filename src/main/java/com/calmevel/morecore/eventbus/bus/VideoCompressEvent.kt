package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 回传压缩视频回调结果
 */
class VideoCompressEvent(var success: Boolean) : IEvent
