/*
 * Drives one camera recording from preview to returned file. surfaceCreated opens the back camera
 * and starts the preview. The record button then switches between startRecord and stopRecord, and
 * the recorder also stops itself at the time limit. stopRecord saves a thumbnail, reads the file's
 * size and length, and sends them back with RESULT_OK. camera, recorder, videoFile and recording
 * are shared by these steps, and release frees the recorder and then the camera from
 * surfaceDestroyed, from failures and from onPause during a recording.
 */
package com.calmevel.yunying.function.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;

import com.calmevel.morecore.model.MetaData;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Records a short video into the message cache. The result carries the folder
 * (TAKE_VIDEO_PATH), the file name "x.mp4" (TAKE_VIDEO_KEY; the thumbnail "x.jpg" is beside it)
 * and the video's size and length (TAKE_VIDEO_META), as PrivateLetterActivity reads them.
 */
public class TakeVideoActivity extends BaseImplActivity implements SurfaceHolder.Callback {

    /**
     * Ten seconds; when the limit is reached, the recorder's info listener calls stopRecord just
     * as a second tap would.
     */
    private static final int MAX_DURATION_MS = 10 * 1000;

    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder surfaceHolder;
    private Chronometer chronometer;
    private File videoFile;
    /**
     * True only between a successful recorder.start and either stopRecord or onPause; both the
     * button and onPause test it.
     */
    private boolean recording;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_video);
        SurfaceView preview = findViewById(R.id.take_video_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        chronometer = findViewById(R.id.take_video_chronometer);
        // One button: the first tap starts recording, the second stops it and returns the video.
        findViewById(R.id.take_video_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Turns the preview a quarter turn for portrait; setOrientationHint(90) marks the
            // recorded file the same way.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ToastUtil.INSTANCE.show(R.string.no_camera_permission);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void startRecord() {
        // No camera means the surface is not ready or opening failed, so the tap does nothing.
        if (camera == null) {
            return;
        }
        // A random name in the message cache; the thumbnail's name is made from it later.
        videoFile = new File(SDCardUtil.INSTANCE.getMessageCache(), UUID.randomUUID().toString() + ".mp4");
        // Hands the camera to the recorder; release locks it back before freeing it.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs the sources set before setProfile and the output file after it; out
        // of order these calls throw IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
        recorder.setOrientationHint(90);
        recorder.setMaxDuration(MAX_DURATION_MS);
        recorder.setOutputFile(videoFile.getPath());
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                }
            }
        });
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            finish();
        }
    }

    private void stopRecord() {
        recording = false;
        chronometer.stop();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no video.
            videoFile.delete();
            ToastUtil.INSTANCE.show(R.string.time_to_short);
            release();
            finish();
            return;
        }
        // The camera and recorder are freed before the finished file is read for its thumbnail and
        // metadata.
        release();
        String name = videoFile.getName();
        // Example: "abc.mp4" gives "abc.jpg" in the same folder.
        File thumbFile = new File(videoFile.getParentFile(), name.replace(".mp4", ".jpg"));
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        try (FileOutputStream out = new FileOutputStream(thumbFile)) {
            if (thumb != null) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        data.putExtra(Constants.INSTANCE.getTAKE_VIDEO_PATH(), videoFile.getParent());
        data.putExtra(Constants.INSTANCE.getTAKE_VIDEO_KEY(), name);
        data.putExtra(Constants.INSTANCE.getTAKE_VIDEO_META(), readMeta(videoFile));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Size as shown (turned by the rotation) and length in whole seconds.
     */
    private MetaData readMeta(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Example: width 640 and height 480 become MetaData(640, 480) under rotation "90" or
            // "270", and MetaData(480, 640) under "0" or with no rotation.
            MetaData metaData = "90".equals(rotation) || "270".equals(rotation)
                    ? new MetaData(width, height) : new MetaData(height, width);
            long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Whole seconds, rounded down: 9,700 ms gives "9".
            metaData.duration = String.valueOf(durationMs / 1000);
            return metaData;
        } finally {
            try {
                // Released in finally, whether the reads succeed or throw.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording drops the unfinished video.
        if (recording) {
            recording = false;
            chronometer.stop();
            release();
            videoFile.delete();
        }
    }

    private void release() {
        // The recorder goes first since it holds the camera, and lock takes the camera back before
        // its preview stops and it is released. Both fields end null, so a second call, as from
        // surfaceDestroyed after a failure, does nothing.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
