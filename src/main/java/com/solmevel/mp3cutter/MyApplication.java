/*
 * Starts loading the ffmpeg binary when the process starts and records the result in a static
 * flag. The cutter and merger read that flag before each run. loadBinary reports through
 * callbacks, so the flag can still be false for a while after onCreate returns.
 */
package com.solmevel.mp3cutter;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Loads ffmpeg once at start. ffmpegSupported tells the cutter and the merger whether they can run.
 */
public class MyApplication extends Application {
    /**
     * Starts false and becomes true only in onSuccess. A device that throws
     * FFmpegNotSupportedException keeps it false.
     */
    public static boolean ffmpegSupported = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    ffmpegSupported = true;
                }

                @Override
                public void onFailure() {
                    ffmpegSupported = false;
                }
            });
        } catch (FFmpegNotSupportedException e) {
            ffmpegSupported = false;
        }
    }
}
