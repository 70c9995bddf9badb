/*
 * Lets the user choose a start and end point on two percent bars over one audio file, asks for a
 * title and ringtone type, and writes that piece as a new mp3 with ffmpeg. onCreate reads the
 * file's length. The bars convert percent to milliseconds for their labels. promptForTitle checks
 * the range and passes a Message to FileSaveDialog. That Message's handler calls startCut, which
 * picks the output path and runs ffmpeg. CutResultHandler then deals with the outcome.
 * ringtoneType comes from the dialog's reply and is used only when the saved file is registered.
 */
package com.solmevel.mp3cutter.cutter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.solmevel.mp3cutter.MyApplication;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.ui.FileSaveDialog;
import com.solmevel.mp3cutter.util.AppLogger;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.solmevel.mp3cutter.util.IntentExtras;
import com.solmevel.mp3cutter.util.MediaStoreHelper;
import com.solmevel.mp3cutter.util.ToastUtils;

import java.io.File;

/**
 * Cuts the piece between the start and end bars out of the file named by the "file_path" extra and
 * saves it as an mp3. CutResultHandler reads its package-private fields.
 */
public class CutAudioActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Created in startCut, so it stays null until the first cut starts.
     */
    ProgressDialog progressDialog;
    /**
     * A main-thread Handler created in onCreate.
     */
    Handler handler;
    /**
     * Set before ffmpeg runs. CutResultHandler deletes a partial file there on failure.
     */
    String cutFilePath;
    private String filePath;
    private int durationMs;
    private int ringtoneType;
    private SeekBar startBar, endBar;
    private TextView startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_audio);
        handler = new Handler();
        filePath = getIntent().getStringExtra(IntentExtras.filePathKey);
        // The long duration is narrowed to int milliseconds. Every later percent conversion uses
        // this value.
        durationMs = (int) MediaStoreHelper.getAudioDurationMs(filePath);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(new File(filePath).getName());
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView durationText = findViewById(R.id.text_duration);
        durationText.setText(CutterUtils.formatDuration(durationMs));

        // Both bars run over the file's length in percent; the piece is the whole file at first.
        startText = findViewById(R.id.text_start);
        endText = findViewById(R.id.text_end);
        startBar = findViewById(R.id.seek_bar_start);
        endBar = findViewById(R.id.seek_bar_end);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        startText.setText(CutterUtils.formatDuration(0));
        // Moving the end bar to its maximum fires onProgressChanged, which fills the end label.
        // The start label is set directly because the start bar's progress stays at 0 and so fires
        // no change.
        endBar.setProgress(endBar.getMax());

        findViewById(R.id.btn_save).setOnClickListener(v -> promptForTitle());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar that is not startBar is treated as the end bar.
        TextView timeText = seekBar == startBar ? startText : endText;
        // For example, 25 percent of a 4000 ms file is 1000 ms, which shows as 00:01.
        timeText.setText(CutterUtils.formatDuration(CutterUtils.percentToMillis(progress, durationMs)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void promptForTitle() {
        final int startMs = CutterUtils.percentToMillis(startBar.getProgress(), durationMs);
        final int endMs = CutterUtils.percentToMillis(endBar.getProgress(), durationMs);
        // Equal points count as an empty piece and are refused, so a zero-length cut never reaches
        // ffmpeg and no save dialog opens.
        if (endMs <= startMs) {
            // This Exception is used only for the log line in showError.
            showError(new Exception(), getString(R.string.msg_end_before_start));
            return;
        }

        @SuppressLint("HandlerLeak")
        Message msg = Message.obtain(new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // The reply carries the entered title in obj and the chosen ringtone type in arg1.
                CharSequence result = (CharSequence) msg.obj;
                // A null or empty title only shows a toast. No file is written and the screen
                // stays open for another try.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(CutAudioActivity.this, getString(R.string.msg_title_empty),
                            Toast.LENGTH_SHORT);
                } else {
                    ringtoneType = msg.arg1;
                    // startMs and endMs are the values captured when Save was pressed, not the
                    // bars' positions at the moment the dialog answers.
                    startCut(result.toString(), startMs, endMs);
                }
            }
        });

        new FileSaveDialog(this, getResources(), CutterUtils.createTimestampedName("Cut_"), msg).show();
    }

    private void startCut(String title, int startMs, int endMs) {
        // This is checked on every save, because the flag is set asynchronously and stays false on
        // devices where ffmpeg cannot load.
        if (!MyApplication.ffmpegSupported) {
            showError(new Exception(), getString(R.string.write_error));
            return;
        }

        // The first free name in the merge directory. For example, song(2).mp3 is chosen when
        // song.mp3 and song(1).mp3 already exist.
        cutFilePath = CutterUtils.nextAvailableFilePath(title, ".mp3");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        // Back cannot dismiss the dialog while the piece is being written.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // each argument stays whole, so spaces in the title or paths do not split it
        String[] commands = {"-ss", String.valueOf(startMs / 1000), "-i", filePath,
                "-t", String.valueOf((endMs - startMs) / 1000), "-metadata", "title=" + title, cutFilePath};
        // Start and length are whole seconds by integer division. A cut from 1000 to 3000 ms gives
        // -ss 1 and -t 2, and a start of 1999 ms becomes 1.
        try {
            FFmpeg.getInstance(this).execute(commands,
                    new CutResultHandler(this, title, cutFilePath, (endMs - startMs) / 1000));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Only one ffmpeg command can run at a time. When another is running, no result
            // handler will run, so the dialog is closed here.
            progressDialog.dismiss();
            showError(e, getString(R.string.write_error));
        }
    }

    /**
     * Runs on the main thread, posted by CutResultHandler once ffmpeg has written the piece.
     */
    void onCutSaved(CharSequence title, String outputPath, int durationMs) {
        // The size is read from the file just written. This durationMs parameter shadows the field
        // of the same name.
        AudioFile file = new AudioFile(title.toString(), outputPath, new File(outputPath).length(),
                durationMs, ringtoneType);
        MediaStoreHelper.addToMediaStore(this, file);
        // RESULT_OK tells the screen that started the cutter that a new file exists.
        setResult(RESULT_OK);
        finish();
    }

    void showError(Exception e, String message) {
        // The exception goes only to the log; the user sees the message, and the activity stays
        // open.
        AppLogger.logInfo("cut failed: " + e);
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, null)
                .show();
    }
}
