/*
 * Plays a private-message video from the local message cache. onCreate reads a MessageAttachment
 * from the intent and swaps ".jpg" for ".mp4" in its key to get the cached video name. loadVideo
 * either plays that file or shows a toast, and never downloads. showVideo sizes the VideoView to
 * the screen width, with the height scaled by the attachment's metadata aspect ratio, then starts
 * playback with a MediaController.
 */
package com.calmevel.yunying.function.im;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calmevel.morecore.model.MessageAttachment;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

import java.io.File;

/**
 * 私信视频播放界面
 */
public class PrivateLetterVideoActivity extends BaseImplActivity {

    private VideoView mVideoView;
    private MessageAttachment messageAttachment;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_video);
        messageAttachment = (MessageAttachment) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_VIDEO_ATTACHMENT());
        String key = messageAttachment.key;
        // Replaces every occurrence, e.g. key "abc.jpg" becomes "abc.mp4".
        key = key.replace(".jpg", ".mp4");
        progressBar = findViewById(R.id.progress);
        mVideoView = findViewById(R.id.video_view);
        loadVideo(key);
    }

    private void showVideo(String path) {
        progressBar.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setMediaController(new MediaController(this));
        Uri uri = Uri.parse("file://" + path);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        int width = DisplayMetricsTools.INSTANCE.getWidthPixels();
        // Multiplying before dividing keeps integer precision; screen width 1080 with metadata
        // height 1280 and width 720 gives 1080*1280/720 = 1920. Non-numeric metadata makes
        // Integer.valueOf throw NumberFormatException.
        int height = width * Integer.valueOf(messageAttachment.metadata.height) / Integer.valueOf(messageAttachment.metadata.width);
        params.height = height;
        params.width = width;
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    private void loadVideo(String key) {
        File videoFile = new File(SDCardUtil.INSTANCE.getMessageCache(), key);
        // Only the message cache directory is checked.
        if (videoFile.exists()) {         // 本地有缓存文件
            showVideo(videoFile.getPath());
        } else {
            ToastUtil.INSTANCE.show(R.string.video_empty);

        }
    }
}
