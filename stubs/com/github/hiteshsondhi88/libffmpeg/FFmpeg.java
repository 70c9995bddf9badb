// Stand-in for the ffmpeg library (FFmpegAndroid), whose served build carries only Android device
// binaries: the same calls hand the work to Debian's `ffmpeg` on the PATH.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Succeeds when `ffmpeg -version` runs and exits with 0; throws when no ffmpeg can be started.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        int exitCode;
        try {
            exitCode = new ProcessBuilder("ffmpeg", "-version")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor();
        } catch (Exception e) {
            throw new FFmpegNotSupportedException("ffmpeg can't be started: " + e.getMessage());
        }
        if (exitCode == 0) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    /**
     * Runs ffmpeg with the given arguments as one process off the main thread. Each line it prints
     * goes to onProgress, and its exit code picks onSuccess or onFailure, all on the main thread.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode = -1;
            try {
                List<String> command = new ArrayList<>(Arrays.asList(cmd));
                command.add(0, "ffmpeg");
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        mainHandler.post(() -> handler.onProgress(progressLine));
                    }
                }
                exitCode = process.waitFor();
            } catch (Exception e) {
                output.append(e);
            }
            final boolean success = exitCode == 0;
            running = false;
            mainHandler.post(() -> {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
