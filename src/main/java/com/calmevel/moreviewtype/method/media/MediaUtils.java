/*
 * Records microphone audio to a file whose directory and name the caller sets before record.
 * record releases any earlier recorder, creates the directory if needed, then configures and
 * starts a new MediaRecorder. stopRecordSave and stopRecordUnSave stop and release it, and the
 * second also deletes the file. The recorder is released on each of these paths, including a
 * failure to start.
 */
package com.calmevel.moreviewtype.method.media;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message with MediaRecorder into targetDir/targetName (AAC in an MPEG-4 file).
 * Recorder type 0 is audio, the only kind recorded.
 */
public class MediaUtils {

    private int recorderType;
    private File targetDir;
    private String targetName;
    private MediaRecorder mediaRecorder;

    public MediaUtils(Activity activity) {
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public void setTargetDir(File targetDir) {
        this.targetDir = targetDir;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetFilePath() {
        return new File(targetDir, targetName).getPath();
    }

    public void record() {
        releaseRecorder();
        // targetDir must be set before record; it is created along with its parents so that
        // setOutputFile can open the file.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then encoder, then
        // output file, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(getTargetFilePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    /**
     * Stops recording and keeps the file.
     */
    public void stopRecordSave() {
        stopRecorder();
    }

    /**
     * Stops recording and deletes the file.
     */
    public void stopRecordUnSave() {
        stopRecorder();
        // The current targetName is used here, so it must not change between record and this call.
        new File(targetDir, targetName).delete();
    }

    private void stopRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing usable was recorded (a press too short).
                e.printStackTrace();
            }
        }
        // The recorder is released whether or not stop succeeded, which frees the microphone for
        // the next recording.
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
