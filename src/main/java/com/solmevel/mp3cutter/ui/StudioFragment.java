/*
 * Lists the app's saved recordings with live search, multi-select and per-item actions.
 * onViewCreated restores selectedIndex, wires the toolbar and list, then loads recordings on a
 * pool thread; until that finishes, songs is empty and the loading view shows. A row tap plays the
 * file in a dialog, while the row menu stores the index and opens ChooseActionDialog, whose
 * callbacks act on songs at that index. While items are selected, the toolbar shows the count and
 * a select group in place of search, and the back icon clears the selection before leaving. Every
 * deletion goes through MediaStore first.
 */
package com.solmevel.mp3cutter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.f.SelectionListener;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.studio.StudioAdapter;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.solmevel.mp3cutter.util.EditDialog;
import com.solmevel.mp3cutter.util.FileUriHelper;
import com.solmevel.mp3cutter.util.MediaStoreHelper;
import com.solmevel.mp3cutter.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioFragment extends BaseFragment implements ChooseActionDialog.ActionListener {

    private Toolbar toolbar;
    /**
     * Read by updateSelectionUi, so that method must not run before setupToolbar has set this.
     */
    private Menu menu;
    private SearchView searchView;
    private RecyclerView recyclerView;

    private StudioAdapter adapter;
    /**
     * The same list object is passed to StudioAdapter, and positions from the adapter's click and
     * menu callbacks are used as indexes into it.
     */
    private List<AudioFile> songs;
    private View loadingView;
    /**
     * Set by onItemOpen before the action dialog opens. Rename, ringtone, detail, delete and share
     * all read it, so it must still index the same song in songs. It is kept across a
     * recreation, as the action dialog is.
     */
    private int selectedIndex;

    public static StudioFragment newInstance() {
        return new StudioFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupToolbar runs from onViewCreated, which comes before onResume, so searchView is set
        // here; this drops any focus the search field kept.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation there is no bundle and the index stays 0.
        if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selected_index");
        setupToolbar(view);
        setupList(view);
        // Must follow both setup calls, since it reads menu, toolbar and adapter.
        updateSelectionUi();

        // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queuing it on
        // the default serial executor.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_index", selectedIndex);
    }

    private void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.studio);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back icon goes through refresh, so it first clears a selection and only leaves the
        // screen when nothing is selected.
        toolbar.setNavigationOnClickListener(v -> refresh());

        toolbar.inflateMenu(R.menu.menu_studio);
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    toggleSelectAll();
                    // toggleSelectAll changes the selected count, so the title and menu group are
                    // refreshed right after.
                    updateSelectionUi();
                    return true;
                case R.id.action_delete:
                    // The selection is only deleted after the confirmation dialog's OK.
                    confirmDeleteSelected();
                    return true;
                default:
                    return false;
            }
        });

        menu = toolbar.getMenu();
        // menu_studio must give action_search a SearchView action view, or this cast throws.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submit and every text change both filter, so the list follows the query as it is
                // typed.
                filterSongs(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterSongs(newText);
                return true;
            }
        });
    }

    private void setupList(View view) {
        // Starts empty; LoadSongsTask fills it later, so handlers that run before then see no
        // items.
        songs = new ArrayList<>();
        adapter = new StudioAdapter(getContext(), songs);
        adapter.setClickListener(position -> {
                AudioFile audio = songs.get(position);
                AudioPlayerDialog dialog = AudioPlayerDialog.newInstance(audio.getTitle(), audio.getPath());
                dialog.show(requireActivity().getSupportFragmentManager(), null);
        });
        adapter.setMenuListener(new SelectionListener() {
            @Override
            public void onItemOpen(int position) {
                // Stored before the dialog opens because ChooseActionDialog's callbacks take no
                // position; rename, ringtone, detail, delete and share all read this field.
                selectedIndex = position;
                ChooseActionDialog dialog = ChooseActionDialog.newInstance(StudioFragment.this);
                dialog.show(requireActivity().getSupportFragmentManager(), null);
            }

            @Override
            public void onSelectionChanged(int position) {
                // The adapter tracks the selection itself; only the toolbar count and menu need
                // updating here.
                updateSelectionUi();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.progress_loading);
    }

    @Override
    public void refresh() {
        // With a selection, back clears it and redraws the rows and toolbar; with none, popping
        // the back stack leaves the screen.
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            updateSelectionUi();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onRename() {
        EditDialog.showEditDialog(getContext(), getString(R.string.rename), songs.get(selectedIndex).getTitle()
                , name -> {
                    // Trimming makes a name of only spaces count as empty, so it gets a toast
                    // instead of a rename.
                    name = name.trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show(getActivity(),
                                R.string.msg_title_empty, Toast.LENGTH_SHORT);
                    } else {
                        renameFile(name);
                    }
                });
    }

    @Override
    public void onSetRingtone() {
        new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.set_ringtone)
                .setMessage(R.string.msg_set_default_ringtone)
                .setPositiveButton(R.string.dialog_make_default, (dialog, which) -> {
                    // Settings.System.canWrite exists only from API 23; on older versions the
                    // ringtone is set directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean canWrite = Settings.System.canWrite(requireContext());
                        if (!canWrite) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()
                                    , R.style.AppCompatAlertDialogStyle);
                            builder.setTitle(R.string.title_need_permissions);
                            builder.setMessage(R.string.dialog_need_write_setting_permission_msg);
                            builder.setPositiveButton(R.string.goto_settings, (dialog1, which1) -> {
                                // Opens the system screen where this package can be granted
                                // write-settings access; the ringtone is not set on this path.
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:"
                                                + requireActivity().getPackageName()));
                                startActivityForResult(intent, 111);
                            });
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.show();
                        } else {
                            MediaStoreHelper.setAsRingtone(requireContext(), songs.get(selectedIndex));
                        }
                    } else {
                        MediaStoreHelper.setAsRingtone(requireContext(), songs.get(selectedIndex));
                    }

                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    @Override
    public void onDetail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
                R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.detail);
        AudioFile audio = songs.get(selectedIndex);
        // Three label and value lines: title, formatted file size and full path.
        String msgTemplate = "%s %s\n%s %s\n%s %s";
        String msg = String.format(msgTemplate, getString(R.string.detail_title),
                audio.getTitle(), getString(R.string.detail_size)
                , CutterUtils.formatFileSize(audio.getSize()), getString(R.string.detail_path)
                , audio.getPath());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.show();
    }

    @Override
    public void onDelete() {
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete_item)
                .setPositiveButton(R.string.dialog_ok,
                        (dialogInterface, i) -> {
                            // When MediaStore keeps the row, the failure toast shows and nothing
                            // else changes.
                            if (deleteSong(songs.get(selectedIndex))) {
                                // deleteSong has already removed the item from the adapter; this
                                // animates the removal at that index, which relies on the
                                // adapter's rows lining up with songs.
                                adapter.notifyItemRemoved(selectedIndex);
                                ToastUtils.show(getContext()
                                        , getString(R.string.msg_delete_success)
                                        , Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.show(getContext()
                                        , getString(R.string.msg_delete_failed)
                                        , Toast.LENGTH_SHORT);
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * doInBackground reads the saved files. onPostExecute, on the main thread, fills songs and the
     * adapter's source list, swaps the loading view for the list and redraws it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadSongsTask extends AsyncTask<Void, Void, List<AudioFile>> {

        @Override
        protected List<AudioFile> doInBackground(Void... params) {
            // Runs on a pool thread, and its result becomes onPostExecute's argument on the main
            // thread.
            return MediaStoreHelper.getAppRecordings(getContext());
        }

        @Override
        protected void onPostExecute(List<AudioFile> audios) {
            super.onPostExecute(audios);
            // songs and the adapter's full item list are both filled from the same result.
            songs.addAll(audios);
            adapter.setAllItems(audios);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void renameFile(String newName) {
        AudioFile audio = songs.get(selectedIndex);
        String oldPath = audio.getPath();
        // Keeps the directory and forces a .mp3 extension: renaming /x/rec/a.mp3 to b gives
        // /x/rec/b.mp3. oldPath must contain a '/', because substring(0, -1) throws.
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/"))
                + "/" + newName + ".mp3";
        // Only paths already in songs are checked, and a clash returns before the disk is touched.
        for (AudioFile audioFile : songs) {
            if (newPath.equals(audioFile.getPath())) {
                ToastUtils.show(getActivity(), R.string.msg_file_path_exist, Toast.LENGTH_SHORT);
                return;
            }
        }
        // The model, the MediaStore row and the list change only after the rename on disk
        // succeeds, so a failed rename leaves everything as it was.
        if (new File(oldPath).renameTo(new File(newPath))) {
            audio.setTitle(newName);
            audio.setPath(newPath);
            MediaStoreHelper.updateTitleAndPath(requireContext(), audio.getTitle()
                    , audio.getPath(), audio.getId());
            ToastUtils.show(getActivity(), R.string.rename_file_success, Toast.LENGTH_SHORT);
            songs.set(selectedIndex, audio);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(getActivity(), R.string.rename_file_fail, Toast.LENGTH_SHORT);
        }
    }

    private void filterSongs(String text) {
        // Scrolls to the top so the filtered results show from their first item.
        recyclerView.scrollToPosition(0);
        adapter.filter(text);
    }

    @Override
    public void onShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        // Lets the app picked in the chooser read the shared content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileUriHelper.getUriForFile(requireContext()
                , new File(songs.get(selectedIndex).getPath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    private int toggleSelectAll() {
        // Selects all unless everything is already selected, in which case it clears: with 3 of 5
        // selected it selects all 5, and with 5 of 5 it clears.
        boolean newValue = adapter.getSelectedCount() != songs.size();
        for (AudioFile audio : songs) {
            // Each model's checked flag and the adapter's selection list are set separately, so
            // both have to change together.
            audio.checked = newValue;
        }
        adapter.notifyDataSetChanged();

        if (newValue) {
            adapter.setSelectedItems(songs);
            // Returns the new selected count, which is 0 when the selection was cleared.
            return adapter.getItemCount();
        } else {
            adapter.setSelectedItems(new ArrayList<>());
            return 0;
        }
    }

    private void updateSelectionUi() {
        // adapter is null only before setupList; selection mode swaps search for the select group
        // and shows the count as the title.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            menu.findItem(R.id.action_search).setVisible(false);
            toolbar.setTitle(String.valueOf(adapter.getSelectedCount()));
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            menu.findItem(R.id.action_search).setVisible(true);
            toolbar.setTitle(R.string.studio);
        }
    }

    private void deleteSelected() {
        List<AudioFile> selection = adapter.getSelectedItems();
        // An empty selection returns without a toast.
        if (selection.isEmpty()) return;
        // One flag covers the whole batch: with 3 items and 1 failure, the other 2 are still
        // deleted but the failure toast shows.
        boolean deleted = true;
        for (AudioFile audio : selection) {
            // A file whose MediaStore row stays is kept, and the toast says so.
            if (!deleteSong(audio)) deleted = false;
        }
        // The selection is cleared even after a partial failure, so kept files are unselected
        // again.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
        ToastUtils.show(getContext()
                , getString(deleted ? R.string.msg_delete_success : R.string.msg_delete_failed)
                , Toast.LENGTH_SHORT);
    }

    /**
     * The file and the list entry are removed only when MediaStore reports at least one deleted
     * row. Returns whether it did. Does not notify.
     */
    private boolean deleteSong(AudioFile audio) {
        if (MediaStoreHelper.deleteAudioById(getContext(), audio.getId()) <= 0L) return false;
        File file = new File(audio.getPath());
        // A file already missing from disk is no error, and the result of File.delete does not
        // change the return value; only the MediaStore count does.
        if (file.exists()) {
            file.delete();
        }
        // Callers notify afterwards: onDelete by index, deleteSelected once after its loop.
        adapter.removeItem(audio);
        return true;
    }

    private void confirmDeleteSelected() {
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete_files)
                .setPositiveButton(R.string.dialog_ok,
                        (dialogInterface, i) -> deleteSelected())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

}
