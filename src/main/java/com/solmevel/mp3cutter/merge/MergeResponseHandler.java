/*
 * Receives ffmpeg's callbacks for one merge run and reports them to the MergeFragment held by its
 * MergeThread. Success and failure both close the progress dialog and post the outcome to the
 * fragment's handler. Failure also deletes any partial output file first. Progress lines become a
 * percentage of the summed input duration.
 */
package com.solmevel.mp3cutter.merge;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.util.AppLogger;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

class MergeResponseHandler extends ExecuteBinaryResponseHandler {
    final MergeThread thread;

    MergeResponseHandler(MergeThread thread) {
        this.thread = thread;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(String s) {
        // on success
        AppLogger.logDebug("onSuccess " + s);
        thread.fragment.progressDialog.dismiss();
        thread.fragment.handler.post(() -> thread.fragment.showResult(thread.totalDuration));
    }

    @Override
    public void onFailure(String s) {
        //on failure
        AppLogger.logDebug("onFailure " + s);
        thread.fragment.progressDialog.dismiss();

        // outputPath was set by MergeThread.run before the command started.
        File outFile = new File(thread.fragment.outputPath);
        if (outFile.exists()) {
            outFile.delete();
        }

        thread.fragment.handler.post(() -> thread.fragment.showErrorDialog(thread.fragment.getString(R.string.write_error)));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String s) {
        // on progress
        long total = thread.totalDuration;
        if (total > 0) {
            // The duration is passed in seconds, so 180000 ms becomes 180. A result of 0 is
            // ignored, and once the bar reads 100 later lines no longer change it.
            int prog = CutterUtils.getProgressPercent(s, total / 1000);
            if (prog == 0 || thread.fragment.progressDialog.getProgress() == 100) {
                return;
            }
            thread.fragment.progressDialog.setProgress(prog);
        }
    }
}
