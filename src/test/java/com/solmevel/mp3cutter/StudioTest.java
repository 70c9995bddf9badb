/*
 * Drives the studio screen end to end under Robolectric, checking its list, playback, file
 * actions, ringtone flow, selection mode and back handling. openStudio builds the activity, makes
 * two real MP3 files (Alpha 2 s, Beta 1 s) recorded through MediaStoreHelper, and adds a third
 * device row straight to the media provider. It then opens the studio and waits for two rows, so
 * only the two saved files are expected to show. The helpers below reach rows, the action sheet
 * and the latest dialog, and each idles the main looper so posted work has run before asserting.
 */
package com.solmevel.mp3cutter;

import static com.solmevel.mp3cutter.TestSupport.click;
import static com.solmevel.mp3cutter.TestSupport.current;
import static com.solmevel.mp3cutter.TestSupport.row;
import static com.solmevel.mp3cutter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.ui.AudioPlayerDialog;
import com.solmevel.mp3cutter.ui.ChooseActionDialog;
import com.solmevel.mp3cutter.ui.HomeFragment;
import com.solmevel.mp3cutter.ui.StudioFragment;
import com.solmevel.mp3cutter.util.MediaStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Set by openStudio, which every test calls first; the share test replaces activity and list
     * after recreating the activity.
     */
    private MainActivity activity;
    private RecyclerView list;
    private Toolbar toolbar;
    private File alpha, beta;

    /**
     * TestSupport.start must come first: it registers the media provider and the storage stats
     * that makeAudio and addToMediaStore rely on. The records exist before the studio opens, so
     * its first load already sees them.
     */
    private void openStudio() throws Exception {
        activity = TestSupport.start();
        alpha = TestSupport.makeAudio("alpha.mp3", 2);
        beta = TestSupport.makeAudio("beta.mp3", 1);
        MediaStoreHelper.addToMediaStore(activity, new AudioFile("Alpha", alpha.getPath(), alpha.length(), 2000, AudioFile.TYPE_MUSIC));
        MediaStoreHelper.addToMediaStore(activity, new AudioFile("Beta", beta.getPath(), beta.length(), 1000, AudioFile.TYPE_MUSIC));
        TestSupport.addDeviceAudio(TestSupport.makeAudio("device.mp3", 1), "Device", 1000);
        click(activity.findViewById(R.id.my_studio));
        assertTrue(current(activity) instanceof StudioFragment);
        list = activity.findViewById(R.id.recycler_view);
        toolbar = activity.findViewById(R.id.toolbar);
        // The list fills asynchronously, so this polls the looper until both saved files appear;
        // the device row must not raise the count to three.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    private String title(int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private void openActions(int position) {
        row(list, position).findViewById(R.id.btn_more).performClick();
        TestSupport.idle();
    }

    private void tapAction(int actionId) {
        // Index 1 is expected to be the action sheet that openActions showed, after the screen's
        // own fragment at index 0.
        ChooseActionDialog actions = (ChooseActionDialog) activity.getSupportFragmentManager().getFragments().get(1);
        click(actions.getDialog().findViewById(actionId));
    }

    /**
     * Position 0 is Beta, since the list is newest first.
     */
    private void action(int actionId) {
        openActions(0);
        tapAction(actionId);
    }

    /**
     * Presses the positive button of whichever dialog was shown last, then idles so the work it
     * posts has run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void studioListsTheSavedFilesNewestFirstAndSearchFilters() throws Exception {
        openStudio();
        // Beta was added after Alpha, so it heads the list. The upper-case query "ALP" must still
        // match "Alpha".
        assertEquals("Beta", title(0));
        assertEquals("Alpha", title(1));
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ALP", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alpha", title(0));
    }

    @Test
    public void tapPlaysTheFileAndThePlayButtonPauses() throws Exception {
        openStudio();
        // Row 1 is Alpha.
        row(list, 1).performClick();
        TestSupport.idle();
        AudioPlayerDialog player = (AudioPlayerDialog) activity.getSupportFragmentManager().getFragments().get(1);
        TextView time = player.getDialog().findViewById(R.id.text_current_duration);
        assertEquals("Alpha", ((TextView) player.getDialog().findViewById(R.id.title)).getText().toString());
        // The shadow player was told Alpha lasts 2000 ms, so 1100 ms of playback shows 00:01.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals("00:01", time.getText().toString());

        ImageView playPause = player.getDialog().findViewById(R.id.btn_play_pause);
        // While playing, the button shows pause; one click pauses and swaps in the play icon.
        click(playPause);
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        SeekBar seekBar = player.getDialog().findViewById(R.id.seek_bar_duration);
        seekBar.setProgress(0);
        // setProgress alone does not fire onStopTrackingTouch, so the test calls it to seek to the
        // start, which resets the clock to 00:00.
        player.onStopTrackingTouch(seekBar);
        assertEquals("00:00", time.getText().toString());
        click(playPause);
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void renameRenamesTheFileAndItsRecord() throws Exception {
        openStudio();
        action(R.id.action_rename);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(" Gamma ");
        confirm();
        File renamed = new File(beta.getParent(), "Gamma.mp3");
        assertTrue(renamed.exists());
        assertFalse(beta.exists());
        assertEquals("Gamma", title(0));
        // The renamed record stays first among the app's recordings, with its path updated too.
        AudioFile record = MediaStoreHelper.getAppRecordings(activity).get(0);
        assertEquals("Gamma", record.getTitle());
        assertEquals(renamed.getPath(), record.getPath());
    }

    @Test
    public void renameToAListedFileIsRefused() throws Exception {
        openStudio();
        action(R.id.action_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("alpha");
        confirm();
        assertEquals(activity.getString(R.string.msg_file_path_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(beta.exists());
    }

    @Test
    public void deleteRemovesTheFileTheRowAndTheRecord() throws Exception {
        openStudio();
        // Deletes Beta, leaving Alpha as the only row and the only app record.
        action(R.id.action_delete);
        confirm();
        assertFalse(beta.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alpha", title(0));
        assertEquals(1, MediaStoreHelper.getAppRecordings(activity).size());
    }

    @Test
    public void shareSendsAContentUriAndDetailShowsThePathAfterTheScreenTurns() throws Exception {
        openStudio();
        action(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent; its stream must be a content uri from the app's
        // provider authority, not a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.solmevel.mp3cutter.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/beta.mp3"));

        // The sheet for Alpha is left open while the activity is recreated. tapAction then finds
        // the restored sheet, which must still refer to Alpha.
        openActions(1);
        activity = TestSupport.controller.recreate().get();
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapAction(R.id.action_detail);
        String detail = TestSupport.dialogMessage();
        assertTrue(detail, detail.startsWith("Title: Alpha\nSize: ") && detail.endsWith("Path: " + alpha.getPath()));
    }

    /** What the user's switch on the system's "modify system settings" page sets. */
    private void writeSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void setRingtoneAsksForTheSettingsPermissionFirst() throws Exception {
        openStudio();
        // With the switch off, the first confirmation is followed by a second dialog whose
        // positive button opens the system page. No default ringtone gets set.
        writeSettings(AppOpsManager.MODE_ERRORED);
        action(R.id.action_set_ringtone);
        confirm();
        confirm();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Once allowed, a single confirmation sets the ringtone directly.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        action(R.id.action_set_ringtone);
        confirm();
        assertEquals(activity.getString(R.string.msg_set_as_ringtone_success), ShadowToast.getTextOfLatestToast());
        long id = MediaStoreHelper.getAppRecordings(activity).get(0).getId();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone uri ends in the row id of the first app recording, Beta.
        assertEquals(id, Long.parseLong(ringtone.getLastPathSegment()));
    }

    @Test
    public void longPressSelectsSelectAllTogglesAndDeleteRemovesTheSelected() throws Exception {
        openStudio();
        // A long press enters selection mode, and the toolbar title becomes the count of selected
        // rows.
        row(list, 1).performLongClick();
        assertEquals("1", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        // With one row selected, select all selects both. A second call clears the selection and
        // restores the studio title.
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", toolbar.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(activity.getString(R.string.studio), toolbar.getTitle().toString());

        // Only Beta is selected, so deleting removes Beta alone and ends selection mode.
        row(list, 0).performLongClick();
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        assertFalse(beta.exists());
        assertTrue(alpha.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.studio), toolbar.getTitle().toString());
        assertEquals(1, MediaStoreHelper.getAppRecordings(activity).size());
    }

    @Test
    public void backClearsTheSelectionFirstThenReturnsHome() throws Exception {
        openStudio();
        // The first back press only clears the selection and stays on the studio; the second
        // returns home.
        row(list, 0).performLongClick();
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.studio), toolbar.getTitle().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(current(activity) instanceof HomeFragment);
    }
}
