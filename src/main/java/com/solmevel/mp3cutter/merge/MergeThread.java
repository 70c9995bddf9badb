/*
 * Builds the ffmpeg concat command for one merge and runs it, with MergeResponseHandler receiving
 * the callbacks. totalDuration is kept for that handler's progress math.
 */
package com.solmevel.mp3cutter.merge;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

class MergeThread extends Thread {
    final MergeFragment fragment;
    final String listPath;
    final long totalDuration;
    
    MergeThread(MergeFragment fragment, String listPath, long totalDuration) {
        this.fragment = fragment;
        this.listPath = listPath;
        this.totalDuration = totalDuration;
    }

    @Override
    public void run() {
        // The output path is stored on the fragment before ffmpeg starts, because the failure
        // cleanup and showResult read it there. The concat demuxer reads the list file, -safe 0
        // lets it take absolute paths, and -c copy joins the streams without re-encoding.
        fragment.outputPath = CutterUtils.nextAvailableFilePath(fragment.mergeTitle, ".mp3");
        // each argument stays whole, so spaces in the title or paths do not split it
        String[] commands = {"-f", "concat", "-safe", "0", "-i", listPath, "-c", "copy", "-metadata",
                "title=" + fragment.mergeTitle, fragment.outputPath};
        FFmpeg ffmpeg = FFmpeg.getInstance(fragment.getActivity());

        try {
            ffmpeg.execute(commands, new MergeResponseHandler(this));
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            // ffmpeg is already busy with a command, so this merge stops with an error dialog
            // posted to the main thread.
            fragment.progressDialog.dismiss();
            fragment.handler.post(() -> fragment.showErrorDialog(fragment.getString(R.string.msg_cannot_merge_audio)));
        }
    }
}
