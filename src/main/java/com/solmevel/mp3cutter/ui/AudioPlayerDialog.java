/*
 * Plays one audio file in a dialog with a play/pause button, a seek bar and a current-time label.
 * onCreate builds, prepares and starts the MediaPlayer from the path in the arguments, and
 * onCreateDialog inflates the views that the player callbacks update. progressUpdater reposts
 * itself every 200 ms while playing and is removed whenever playback pauses, completes or is
 * dragged, and when the fragment stops or is destroyed. The seek bar works in the units returned
 * by CutterUtils.getTimePercent, and percentToMillis maps them back to milliseconds.
 */
package com.solmevel.mp3cutter.ui;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.solmevel.mp3cutter.util.IntentExtras;
import com.solmevel.mp3cutter.util.ToastUtils;

public class AudioPlayerDialog extends DialogFragment
        implements SeekBar.OnSeekBarChangeListener {
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private Handler handler = new Handler();
    private TextView durationText;

    /**
     * Runs on the main thread through handler; once the player is not playing it stops
     * rescheduling itself, so a single post after a seek while paused does nothing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                durationText.setText(CutterUtils.formatDuration(currentDuration));
                int progress = CutterUtils.getTimePercent(currentDuration, totalDuration);
                seekBar.setProgress(progress);
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        // On completion the bar is pinned to its max, because the last updater tick may have run
        // before the end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handler.removeCallbacks(progressUpdater);
                seekBar.setProgress(seekBar.getMax());
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        });


        try {
            // newInstance stores the path under filePathKey; setDataSource, prepare and start all
            // run synchronously here.
            mediaPlayer.setDataSource(getArguments().getString(IntentExtras.filePathKey));
            mediaPlayer.prepare();
            mediaPlayer.start();

            handler.post(progressUpdater);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.show(getActivity(), getString(R.string.play_error), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed before the player is released, so a pending tick cannot reach it
        // afterwards.
        handler.removeCallbacks(progressUpdater);
        handler = null;
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    public static AudioPlayerDialog newInstance(String fileName, String fileUri) {
        AudioPlayerDialog dialog = new AudioPlayerDialog();
        Bundle bundle = new Bundle();
        bundle.putString(IntentExtras.fileNameKey, fileName);
        bundle.putString(IntentExtras.filePathKey, fileUri);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the AlertDialog supplies the container.
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_play_audio, null);
        TextView fileName = dialogLayout.findViewById(R.id.title);

        fileName.setText(getArguments().getString(IntentExtras.fileNameKey));

        durationText = dialogLayout.findViewById(R.id.text_current_duration);
        seekBar = dialogLayout.findViewById(R.id.seek_bar_duration);
        playPauseButton = dialogLayout.findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    mediaPlayer.pause();
                    handler.removeCallbacks(progressUpdater);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause);

                    mediaPlayer.start();
                    handler.post(progressUpdater);
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);

        return builder.create();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the automatic updates so they do not move the thumb while the user drags it.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // The dropped thumb position is converted to a time, shown at once and sought to, and only
        // then does the updater resume.
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = CutterUtils.percentToMillis(
                seekBar.getProgress(),
                totalDuration);

        durationText.setText(CutterUtils.formatDuration(currentPosition));

        mediaPlayer.seekTo(currentPosition);

        handler.post(progressUpdater);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Playback pauses when the fragment stops, and the user resumes it with the button.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play);
            handler.removeCallbacks(progressUpdater);
        }
    }
}
