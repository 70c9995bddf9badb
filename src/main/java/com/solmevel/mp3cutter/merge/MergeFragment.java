/*
 * Merges an ordered list of audio files into one MP3 with ffmpeg. Save checks that there are at
 * least two files and asks for a title and sound type through FileSaveDialog. startMerge then
 * writes a concat list file, checks free space and starts MergeThread. MergeThread and
 * MergeResponseHandler use the package-private fields progressDialog, handler, outputPath and
 * mergeTitle, and they post the outcome back through handler. showResult registers the output with
 * the media store, may offer to make it a default sound, and returns to the studio screen.
 */
package com.solmevel.mp3cutter.merge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.MainActivity;
import com.solmevel.mp3cutter.MyApplication;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.f.SwipeCallback;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.ui.BaseFragment;
import com.solmevel.mp3cutter.ui.FileSaveDialog;
import com.solmevel.mp3cutter.ui.StudioFragment;
import com.solmevel.mp3cutter.util.AppLogger;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.solmevel.mp3cutter.util.MediaStoreHelper;
import com.solmevel.mp3cutter.util.ToastUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class MergeFragment extends BaseFragment implements DragDropAdapter.OnStartDragListener {
    /**
     * Shown by startMerge and dismissed by MergeResponseHandler when ffmpeg ends, or by
     * MergeThread when the command cannot start.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onViewCreated on the main thread, so tasks the merge callbacks post to it run on
     * the main thread.
     */
    Handler handler;
    /**
     * Set by MergeThread.run before ffmpeg starts; the failure cleanup and showResult read it.
     */
    String outputPath;
    String mergeTitle;
    /**
     * The sound type chosen in the save dialog, taken from the message's arg1; showResult uses it
     * to pick the closing dialog.
     */
    private int ringtoneType;
    /**
     * DragDropAdapter holds this same list, so swipes and drags change it, and writeMergeList
     * reads it in its current order. Both callers of newInstance pass at least two files.
     */
    private List<AudioFile> audioItems;
    private Thread mergeThread;
    private ItemTouchHelper itemTouchHelper;
    /**
     * True only between onResume and onStop; returnToHome uses it to choose how to commit.
     */
    private boolean resumed = false;

    public MergeFragment() {
    }

    /**
     * Returns the list file's path, or null when creating or writing the file throws; startMerge
     * shows a read error on null.
     */
    private String writeMergeList() {
        // The list lies in the merge directory, beside the merged files.
        String mergeFile = CutterUtils.getMergeDirectory() + ".mergelist.txt";

        File file = new File(mergeFile);

        try {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
            // The writer is closed when the block ends, also when a write throws.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file.getAbsoluteFile()))) {
                // One line per file, in list order; for example /music/it's.mp3 is written as file
                // '/music/it'\''s.mp3'.
                for (AudioFile af : audioItems) {
                    AppLogger.logDebug(af.getTitle());
                    // The path is written as it is, quoted for ffmpeg: each ' inside becomes '\''.
                    writer.write("file '" + af.getPath().replace("'", "'\\''") + "'");
                    writer.newLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mergeFile = null;
        }

        return mergeFile;
    }

    private void returnToHome() {
        // Pops the merge screen first, then replaces the main layout with a new studio screen.
        requireActivity().getSupportFragmentManager().popBackStack();

        StudioFragment fragment = StudioFragment.newInstance();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_layout, fragment);

        // commit throws once the activity has saved its state, which may already have happened
        // after onStop, so commitAllowingStateLoss is used then. The ad is shown only while the
        // fragment is resumed.
        if (resumed) {
            ((MainActivity) requireActivity()).showAd();
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    private void promptForTitle() {
        // This timestamped default title is what the save dialog receives.
        mergeTitle = CutterUtils.createTimestampedName("Merge_");

        @SuppressLint("HandlerLeak")
        Message msg = Message.obtain(new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                CharSequence result = (CharSequence) msg.obj;
                // An empty or null title only shows a toast and starts nothing.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.show(getActivity(), getString(R.string.msg_title_empty),
                            Toast.LENGTH_SHORT);
                } else {
                    startMerge(result);
                    // ringtoneType is first read in showResult, after the merge thread has
                    // finished.
                    ringtoneType = msg.arg1;
                }
            }
        });

        FileSaveDialog saveDlg = new FileSaveDialog(getActivity(), getResources(),
                mergeTitle, msg);

        saveDlg.show();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        // The bar counts percent, matching the values MergeResponseHandler computes.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    public void refresh() {
        // Back from this screen, from the toolbar or elsewhere, simply pops it.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merge_audio, container, false);
    }

    @Override
    public void onDestroy() {
        // The progress dialog is closed here so it does not stay on screen after its fragment is
        // gone.
        mergeThread = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        resumed = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();

        initToolbar(view);
        initList(view);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mp3_merge);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> refresh());
    }

    private void initList(View view) {
        DragDropAdapter adapter = new DragDropAdapter(audioItems, this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // SwipeCallback receives the adapter, which implements onItemSwiped and onItemMoved;
        // onStartDrag hands handle touches to this helper.
        SwipeCallback callback = new SwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Fewer than two files cannot be merged; the error dialog's OK also leaves this
            // screen.
            if (audioItems.isEmpty() || audioItems.size() < 2) {
                showErrorDialog(getString(R.string.msg_not_enough_file_to_merge));
            } else {
                promptForTitle();
            }
        });
    }

    /**
     * Copies the given list, so swipes and drags here leave the caller's list unchanged; an empty
     * list leaves audioItems null.
     */
    static MergeFragment newInstance(List<AudioFile> list) {
        MergeFragment fragment = new MergeFragment();

        if (!list.isEmpty()) {
            fragment.audioItems = new ArrayList<>();
            fragment.audioItems.addAll(list);
        }

        return fragment;
    }

    /**
     * Each failed check shows an error dialog and returns before any thread starts, so the
     * progress dialog appears only for a merge that is launched.
     */
    private void startMerge(CharSequence titleName) {
        mergeTitle = titleName.toString();

        // When this flag is false, no list file is written.
        if (!MyApplication.ffmpegSupported) {
            showErrorDialog(getString(R.string.msg_cannot_merge_audio));
            return;
        }

        String mergeFileName = writeMergeList();

        if (mergeFileName == null) {
            showErrorDialog(getString(R.string.read_error));
            return;
        }

        //calculate total size and duration to check
        long totalDuration = 0;
        long totalSize = 0;

        for (AudioFile af : audioItems) {
            long d = af.getDuration();

            // Durations under 1000 ms are read again from the file. Example: stored durations 500,
            // 240000 and 180000 ms, with the first read from its file as 120000, give
            // totalDuration 540000.
            if (d < 1000) {
                // duration not known yet, read it from the file
                d = MediaStoreHelper.getAudioDurationMs(af.getPath());
            }

            totalDuration += d;
            totalSize += af.getSize();
        }

        // The inputs' summed size is compared with free storage; the merge copies streams without
        // re-encoding, so the output is about that size.
        if (totalSize > CutterUtils.getAvailableStorage()) {
            showErrorDialog(getString(R.string.no_space_error));
            return;
        }

        showProgressDialog();
        // totalDuration lets MergeResponseHandler turn ffmpeg's progress lines into a percentage.
        mergeThread = new MergeThread(this, mergeFileName, totalDuration);
        mergeThread.start();
    }

    /**
     * Also called from tasks that the merge thread and callbacks post. Confirming pops this screen
     * off the back stack.
     */
    final void showErrorDialog(String message) {
        new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> {
                    //return to home screen
                    requireActivity().getSupportFragmentManager().popBackStack();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Posted to the main thread after ffmpeg succeeds. The duration is the summed input length
     * from startMerge, not a measurement of the output.
     */
    void showResult(long duration) {
        File out = new File(outputPath);
        long size = out.length();

        // An output of 512 bytes or less, or a zero total duration, gets the too-small error
        // instead of being registered.
        if (size > 512 && duration > 0) {
            AudioFile file = new AudioFile(mergeTitle, outputPath, size, duration, ringtoneType);
            // This media store URI is what the dialogs below set as the default sound.
            Uri uri = MediaStoreHelper.addToMediaStore(requireContext(), file);

            // Music and alarm only show a toast. Notification offers to set the default
            // notification sound, and any other value offers to set the default ringtone.
            if (ringtoneType == AudioFile.TYPE_MUSIC || ringtoneType == AudioFile.TYPE_ALARM) {
                ToastUtils.show(getActivity(), getString(R.string.msg_merge_audio_success), Toast.LENGTH_SHORT);
                //return to home screen
                returnToHome();
            } else if (ringtoneType == AudioFile.TYPE_NOTIFICATION) {
                new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.alert_title_success)
                        .setMessage(R.string.set_default_notification)
                        .setPositiveButton(R.string.dialog_make_default, (dialog, which) -> {
                            // Makes the merged file the default notification sound, then returns
                            // home like the Close button.
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    getContext(),
                                    RingtoneManager.TYPE_NOTIFICATION,
                                    uri
                            );

                            ToastUtils.show(getContext(), R.string.default_notification_success_message,
                                    Toast.LENGTH_SHORT);

                            //return to home screen
                            returnToHome();
                        })
                        .setNegativeButton(R.string.dialog_close, (dialog, which) -> {
                            //return to home screen
                            returnToHome();
                        })
                        .setCancelable(false)
                        .show();
            } else {
                // Covers every remaining sound type and offers the merged file as the default
                // ringtone.
                new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.alert_title_success)
                        .setMessage(R.string.set_default_ringtone)
                        .setPositiveButton(R.string.dialog_make_default, (dialog, which) -> {
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    getContext(),
                                    RingtoneManager.TYPE_RINGTONE,
                                    uri
                            );

                            ToastUtils.show(getContext(), R.string.default_ringtone_success_message,
                                    Toast.LENGTH_SHORT);

                            //return to home screen
                            returnToHome();
                        })
                        .setNegativeButton(R.string.dialog_close, (dialog, which) -> {
                            //return to home screen
                            returnToHome();
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            //show error
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> {
                        //return to home screen
                        requireActivity().getSupportFragmentManager().popBackStack();
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Called by DragDropAdapter when a row's handle is first touched.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
