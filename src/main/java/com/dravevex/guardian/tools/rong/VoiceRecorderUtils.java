package com.dravevex.guardian.tools.rong;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Records a voice message (AMR) with the microphone. While recording, the handler gets a
 * message every 100 ms whose what is the loudness, 0 to 13, for the microphone animation.
 */
public class VoiceRecorderUtils {

    private static final String TAG = VoiceRecorderUtils.class.getSimpleName();

    /** stopRecoding(): the file holds no sound, as when recording is not permitted */
    private static final int ERROR_NO_SOUND = -1011;

    private final Handler mHandler;
    private MediaRecorder mRecorder;
    private boolean mRecording;
    private long mStartTime;
    private File mFile;

    public VoiceRecorderUtils(Handler handler) {
        mHandler = handler;
    }

    /**
     * Starts recording into dir (the app's voice folder when null); the file is named after name.
     */
    public void startRecording(String dir, String name, Context context) {
        discardRecording();
        File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "voice");
        folder.mkdirs();
        mFile = new File(folder, getVoiceFileName(name));
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setOutputFile(mFile.getAbsolutePath());
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed", e);
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
        mRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecording) {
                    mHandler.sendEmptyMessage(mRecorder.getMaxAmplitude() * 13 / 0x7FFF);
                    mHandler.postDelayed(this, 100);
                }
            }
        });
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Stops and keeps the file; returns its length in seconds, ERROR_NO_SOUND when the file is
     * empty, 0 when nothing was recording.
     */
    public int stopRecoding() {
        if (mRecorder == null) {
            return 0;
        }
        release();
        if (!mFile.isFile() || mFile.length() == 0) {
            mFile.delete();
            return ERROR_NO_SOUND;
        }
        return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    /**
     * Stops, if recording, and deletes the file.
     */
    public void discardRecording() {
        if (mRecorder != null) {
            release();
            mFile.delete();
        }
    }

    private void release() {
        mRecording = false;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no sound was taken; the file is then left empty
            Log.w(TAG, "stop failed", e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    public String getVoiceFilePath() {
        return mFile.getAbsolutePath();
    }

    /**
     * name plus the time, e.g. "teacher20240301093015.amr".
     */
    public String getVoiceFileName(String name) {
        return name + DateFormat.format("yyyyMMddHHmmss", new Date()) + ".amr";
    }
}
