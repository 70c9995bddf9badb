/*
 * Receives the callbacks of an ffmpeg binary run that writes a cut. On success and on failure it
 * dismisses the activity's progress dialog, then posts the follow-up through the activity's
 * handler. It keeps the title, output path and length in seconds to report once the run succeeds.
 */
package com.solmevel.mp3cutter.cutter;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.util.AppLogger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

class CutResultHandler extends ExecuteBinaryResponseHandler {
    final CutAudioActivity activity;
    final CharSequence title;
    final String outputPath;
    final int durationSeconds;

    CutResultHandler(CutAudioActivity activity, CharSequence title, String outputPath, int durationSeconds) {
        this.activity = activity;
        this.title = title;
        this.outputPath = outputPath;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public void onStart() {
        AppLogger.logDebug("ffmpeg onStart");
    }

    @Override
    public void onSuccess(String message) {
        AppLogger.logDebug("ffmpeg onSuccess " + message);
        activity.progressDialog.dismiss();
        // onCutSaved gets the length in milliseconds, so 12 seconds becomes 12000.
        activity.handler.post(() -> activity.onCutSaved(title, outputPath, durationSeconds * 1000));
    }

    @Override
    public void onFailure(String message) {
        AppLogger.logInfo("ffmpeg onFailure " + message);
        activity.progressDialog.dismiss();
        // Deletes any file at activity.cutFilePath, so a failed run leaves nothing there, then
        // posts the write_error message with a new Exception.
        File file = new File(activity.cutFilePath);
        if (file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        activity.handler.post(() -> activity.showError(new Exception(), activity.getString(R.string.write_error)));
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFinish() {
        AppLogger.logDebug("ffmpeg onFinish");
    }
}
