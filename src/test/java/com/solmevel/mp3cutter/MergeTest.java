/*
 * Robolectric tests of the whole merge flow. They cover the two-column picker of device files, the
 * file picker dialog, reordering and swiping rows in the merge list, and saving. Saving is tested
 * with a ringtone offer, a full disk and an input ffmpeg cannot read. Each test starts
 * MainActivity through TestSupport, makes short audio files and registers them as device audio
 * before opening the merger. A merge is checked in three ways: its measured length, the list file
 * it leaves in the merge directory, and the app's media store entries.
 */
package com.solmevel.mp3cutter;

import static com.solmevel.mp3cutter.TestSupport.click;
import static com.solmevel.mp3cutter.TestSupport.current;
import static com.solmevel.mp3cutter.TestSupport.row;
import static com.solmevel.mp3cutter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.solmevel.mp3cutter.f.SwipeCallback;
import com.solmevel.mp3cutter.merge.DragDropAdapter;
import com.solmevel.mp3cutter.merge.MergeFragment;
import com.solmevel.mp3cutter.merge.MultiSelectFragment;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.ui.StudioFragment;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.solmevel.mp3cutter.util.MediaStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    private MainActivity activity;
    private File song, other;

    /**
     * Three device files are added, but Bird is a wav and the picker is expected to list two rows,
     * so only the mp3 files should appear. waitFor holds until the mount point becomes visible.
     */
    private void openPicker() throws Exception {
        activity = TestSupport.start();
        song = TestSupport.makeAudio("song.mp3", 2);
        other = TestSupport.makeAudio("other.mp3", 3);
        TestSupport.addDeviceAudio(song, "Song", 2000);
        TestSupport.addDeviceAudio(other, "Other", 3000);
        TestSupport.addDeviceAudio(TestSupport.makeAudio("bird.wav", 1), "Bird", 1000);
        click(activity.findViewById(R.id.mp3_merger));
        assertTrue(current(activity) instanceof MultiSelectFragment);
        View mountPoint = activity.findViewById(R.id.mount_point);
        waitFor(() -> mountPoint.getVisibility() == View.VISIBLE);
    }

    /**
     * mount_point's first child holds the two lists: index 0 is the files still to choose from,
     * and index 1 is the files picked so far.
     */
    private RecyclerView side(int index) {
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mount_point)).getChildAt(0);
        return (RecyclerView) row.getChildAt(index);
    }

    private String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pickerMovesMp3FilesBothWaysAndOpensTheMergeWithTwo() throws Exception {
        openPicker();
        RecyclerView left = side(0), right = side(1);
        // Two mp3 files are listed, with Other above Song.
        assertEquals(2, left.getAdapter().getItemCount());
        assertEquals("Other", title(left, 0));

        // Tapping a left row moves it to the right list.
        row(left, 0).performClick();
        assertEquals("Song", title(left, 0));
        assertEquals("Other", title(right, 0));
        // One picked file is not enough to continue, and a toast says so.
        click(activity.findViewById(R.id.btn_select));
        assertEquals(activity.getString(R.string.msg_selected_file_not_enough), ShadowToast.getTextOfLatestToast());

        // Tapping a right row sends it back, restoring two on the left and none on the right.
        row(right, 0).performClick();
        assertEquals(2, left.getAdapter().getItemCount());
        assertEquals(0, right.getAdapter().getItemCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("son", false);
        // Searching shows a separate result list. Tapping a result hides that list again and moves
        // the match to the right.
        RecyclerView results = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, 0).performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("Song", title(right, 0));

        // Other is picked after Song, and the merge list keeps pick order: Song, then Other.
        row(left, 0).performClick();
        click(activity.findViewById(R.id.btn_select));
        assertTrue(current(activity) instanceof MergeFragment);
        RecyclerView merge = activity.findViewById(R.id.recycler_view);
        assertEquals("Song", title(merge, 0));
        assertEquals("Other", title(merge, 1));
    }

    /** Picks the files in the picker that the toolbar opens, as the user ticks them. */
    private void pickFiles(File... files) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_choose_file, 0);
        FilePickerDialog dialog = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // callbacks is private in FilePickerDialog, so reflection fetches its listener and hands
        // it the paths as if the user had confirmed them.
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        ((DialogSelectionListener) callbacks.get(dialog)).onSelectedFilePaths(paths);
        // Lets posted work run so the screen change can be checked.
        TestSupport.idle();
    }

    @Test
    public void filePickerNeedsTwoFiles() throws Exception {
        openPicker();
        // A single file gets the same too-few toast as the picker.
        pickFiles(song);
        assertEquals(activity.getString(R.string.msg_selected_file_not_enough), ShadowToast.getTextOfLatestToast());
        pickFiles(other, song);
        assertTrue(current(activity) instanceof MergeFragment);
        // Files chosen this way are titled by file name and keep the order they were given in.
        assertEquals("other.mp3", title(activity.findViewById(R.id.recycler_view), 0));
    }

    /**
     * Taps left row 0 twice: the first tap moves Other, and then Song has become row 0 and is
     * moved next.
     */
    private RecyclerView openMerge() throws Exception {
        openPicker();
        row(side(0), 0).performClick();
        row(side(0), 0).performClick();
        click(activity.findViewById(R.id.btn_select));
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * type is used as the spinner position, so the AudioFile type constants must match the
     * spinner's order.
     */
    private void save(String name, int type) {
        click(activity.findViewById(R.id.btn_save));
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((EditText) saveDialog.findViewById(R.id.filename)).setText(name);
        ((Spinner) saveDialog.findViewById(R.id.ringtone_type)).setSelection(type);
        click(saveDialog.findViewById(R.id.save));
    }

    @Test
    public void mergeJoinsTheFilesInListOrderAndTheStudioShowsIt() throws Exception {
        openPicker();
        // Spaces, a quote, a plus sign and a percent sign in the name check that such paths are
        // passed correctly through the merge.
        File rock = TestSupport.makeAudio("Rock 'n' Roll + 100%.mp3", 1);
        pickFiles(song, other, rock);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        row(list, 2);
        SwipeCallback callback = new SwipeCallback((DragDropAdapter) list.getAdapter());
        // Moving row 0 onto row 2 shifts the others up: song, other, rock becomes other, rock,
        // song.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals("other.mp3", title(list, 0));
        assertEquals(rock.getName(), title(list, 1));
        assertEquals("song.mp3", title(list, 2));

        save("Joined", AudioFile.TYPE_MUSIC);
        waitFor(() -> current(activity) instanceof StudioFragment);
        File joined = new File(CutterUtils.getMergeDirectory(), "Joined.mp3");
        // 2 + 3 + 1 seconds makes 6, within 0.15 s.
        assertEquals(6.0, TestSupport.probeSeconds(joined), 0.15);
        // The merge writes its input order to .mergelist.txt as lines of the form file 'path'.
        // After the move, the first line must name other.
        List<String> order = Files.readAllLines(new File(CutterUtils.getMergeDirectory(), ".mergelist.txt").toPath());
        assertEquals("file '" + other.getPath() + "'", order.get(0));
        List<AudioFile> saved = MediaStoreHelper.getAppRecordings(activity);
        assertEquals("Joined", saved.get(0).getTitle());
        // The stored duration is 6000 ms, matching the joined length.
        assertEquals(6000, saved.get(0).getDuration());
    }

    @Test
    public void swipedRowLeavesTooFewFilesToMerge() throws Exception {
        RecyclerView list = openMerge();
        // Swiping the first row removes it and leaves one file.
        new SwipeCallback((DragDropAdapter) list.getAdapter()).onSwiped(list.findViewHolderForAdapterPosition(0), 0);
        assertEquals(1, list.getAdapter().getItemCount());
        click(activity.findViewById(R.id.btn_save));
        // Saving with one file is refused with an alert, not a toast.
        assertEquals(activity.getString(R.string.msg_not_enough_file_to_merge), TestSupport.dialogMessage());
    }

    @Test
    public void ringtoneMergeOffersToMakeItTheDefault() throws Exception {
        openMerge();
        // Saving as a ringtone brings up an offer to make it the default.
        save("Tone", AudioFile.TYPE_RINGTONE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        long id = MediaStoreHelper.getAppRecordings(activity).get(0).getId();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // Accepting the offer sets the system ringtone URI, which ends with the new recording's
        // media store id.
        assertEquals(id, Long.parseLong(ringtone.getLastPathSegment()));
        assertTrue(current(activity) instanceof StudioFragment);
    }

    @Test
    public void mergeErrorsShowAndLeaveNoFile() throws Exception {
        openMerge();
        // A volume with 100 blocks and none free or available makes the save stop with the
        // no-space alert.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        save("Joined", AudioFile.TYPE_MUSIC);
        assertEquals(activity.getString(R.string.no_space_error), TestSupport.dialogMessage());

        // Space is restored, but other.mp3 is overwritten with text so that ffmpeg fails on it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        Files.write(other.toPath(), "not audio".getBytes());
        save("Joined", AudioFile.TYPE_MUSIC);
        waitFor(() -> activity.getString(R.string.write_error).equals(TestSupport.dialogMessage()));
        // A failed merge leaves neither an output file nor a media store entry.
        assertFalse(new File(CutterUtils.getMergeDirectory(), "Joined.mp3").exists());
        assertTrue(MediaStoreHelper.getAppRecordings(activity).isEmpty());
    }
}
