// Stand-in for the ffmpeg library's LoadBinaryResponseHandler (see FFmpeg): whether ffmpeg can run.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
