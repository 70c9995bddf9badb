/*
 * Robolectric tests that drive the cutter from the home screen. They cover the device-audio list
 * and its search, and a full cut checked on disk, in the media store and in the studio list. Two
 * failure cases are covered as well. Robolectric records started activities instead of launching
 * them, so CutAudioActivity is built separately from the intent that the list row starts.
 */
package com.solmevel.mp3cutter;

import static com.solmevel.mp3cutter.TestSupport.click;
import static com.solmevel.mp3cutter.TestSupport.current;
import static com.solmevel.mp3cutter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.cutter.AudioListFragment;
import com.solmevel.mp3cutter.cutter.CutAudioActivity;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.ui.StudioFragment;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.solmevel.mp3cutter.util.MediaStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutTest {
    private MainActivity activity;
    private RecyclerView list;

    /**
     * Registers exactly two device files, so the list count of 2 confirms it has loaded. waitFor
     * keeps polling until that happens.
     */
    private void openCutterList() throws Exception {
        activity = TestSupport.start();
        TestSupport.addDeviceAudio(TestSupport.makeAudio("song.mp3", 4), "Song", 4000);
        TestSupport.addDeviceAudio(TestSupport.makeAudio("bird.wav", 1), "Bird", 1000);
        click(activity.findViewById(R.id.mp3_cutter));
        assertTrue(current(activity) instanceof AudioListFragment);
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    private CutAudioActivity openCutter(Intent intent) {
        return Robolectric.buildActivity(CutAudioActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsDeviceAudioAndSearchFiltersByTitle() throws Exception {
        openCutterList();
        // Bird is row 0 although Song was added first, so rows are not in insertion order.
        assertEquals("Bird", ((TextView) TestSupport.row(list, 0).findViewById(R.id.title)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // An upper-case query still finds Song, so the filter ignores case.
        search.setQuery("SON", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song", ((TextView) TestSupport.row(list, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void cutSavesThePieceAndTheStudioListsIt() throws Exception {
        openCutterList();
        // Row 1 is Song, the four-second file.
        TestSupport.row(list, 1).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutAudioActivity.class.getName(), request.getComponent().getClassName());

        CutAudioActivity cutter = openCutter(request);
        // 4000 ms is shown as 00:04.
        assertEquals("00:04", ((TextView) cutter.findViewById(R.id.text_duration)).getText().toString());
        ((SeekBar) cutter.findViewById(R.id.seek_bar_start)).setProgress(25);
        ((SeekBar) cutter.findViewById(R.id.seek_bar_end)).setProgress(75);
        // 25 and 75 percent of 4000 ms are 1000 and 3000 ms, so the saved piece should last about
        // two seconds.
        assertEquals("00:01", ((TextView) cutter.findViewById(R.id.text_start)).getText().toString());
        assertEquals("00:03", ((TextView) cutter.findViewById(R.id.text_end)).getText().toString());
        click(cutter.findViewById(R.id.btn_save));

        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((EditText) saveDialog.findViewById(R.id.filename)).setText("My piece");
        click(saveDialog.findViewById(R.id.save));
        // The activity finishes only after ffmpeg has written the piece and it has been
        // registered.
        waitFor(cutter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());

        File piece = new File(CutterUtils.getMergeDirectory(), "My piece.mp3");
        // The length is measured on the written file, with 0.1 s tolerance.
        assertEquals(2.0, TestSupport.probeSeconds(piece), 0.1);
        List<AudioFile> saved = MediaStoreHelper.getAppRecordings(activity);
        assertEquals("My piece", saved.get(0).getTitle());

        // Delivers the cutter's result to MainActivity by hand; the studio screen should appear in
        // response.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertTrue(current(activity) instanceof StudioFragment);
        RecyclerView studio = current(activity).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> studio.getAdapter().getItemCount() == 1);
        assertEquals("My piece", ((TextView) TestSupport.row(studio, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void endBeforeStartShowsErrorAndWritesNothing() throws Exception {
        File song = TestSupport.makeAudio("short.mp3", 4);
        TestSupport.start();
        CutAudioActivity cutter = openCutter(new Intent().putExtra("file_path", song.getPath()));
        ((SeekBar) cutter.findViewById(R.id.seek_bar_start)).setProgress(50);
        ((SeekBar) cutter.findViewById(R.id.seek_bar_end)).setProgress(50);
        // Equal 50 percent positions give equal times, which the cutter refuses before any save
        // dialog opens.
        click(cutter.findViewById(R.id.btn_save));

        assertEquals(cutter.getString(R.string.msg_end_before_start), TestSupport.dialogMessage());
        assertFalse(cutter.isFinishing());
        // The merge directory is still empty, so not even a file name was reserved.
        assertEquals(0, new File(CutterUtils.getMergeDirectory()).list().length);
    }

    @Test
    public void failedCutShowsWriteErrorAndLeavesNoFile() throws Exception {
        TestSupport.start();
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.mp3");
        // The bytes are plain text, so ffmpeg cannot cut them.
        Files.write(bad.toPath(), "not audio".getBytes());
        TestSupport.decodable(bad.getPath(), 4000);
        CutAudioActivity cutter = openCutter(new Intent().putExtra("file_path", bad.getPath()));
        // With the bars untouched, Save asks to cut the whole file.
        click(cutter.findViewById(R.id.btn_save));
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((EditText) saveDialog.findViewById(R.id.filename)).setText("Broken");
        click(saveDialog.findViewById(R.id.save));

        // The error alert appears only after ffmpeg reports failure, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(cutter.getString(R.string.write_error), TestSupport.dialogMessage());
        assertFalse(cutter.isFinishing());
        // No partial Broken.mp3 is left behind.
        assertFalse(new File(CutterUtils.getMergeDirectory(), "Broken.mp3").exists());
    }
}
