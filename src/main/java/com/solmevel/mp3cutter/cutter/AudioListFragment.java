/*
 * Shows the device's audio files in a searchable list and opens CutAudioActivity in edit mode for
 * a tapped item or for a file chosen in a picker dialog. onViewCreated builds the toolbar, adapter
 * and RecyclerView, then starts a background AsyncTask whose result fills the list. A RESULT_OK
 * from the editor under request code 1 replaces this screen with StudioFragment, and the back icon
 * pops the back stack.
 */
package com.solmevel.mp3cutter.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.MainActivity;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.studio.StudioAdapter;
import com.solmevel.mp3cutter.ui.BaseFragment;
import com.solmevel.mp3cutter.ui.StudioFragment;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.util.AppLogger;
import com.solmevel.mp3cutter.util.IntentExtras;
import com.solmevel.mp3cutter.util.MediaStoreHelper;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioListFragment extends BaseFragment {
    private View progressView;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Tap positions index into this list, which stays empty until LoadAudioTask's onPostExecute
     * fills it.
     */
    private List<AudioFile> audioFiles;

    private StudioAdapter audioAdapter;

    /**
     * Must run before setupRecyclerView, which attaches audioAdapter. Taps start the editor with
     * request code 1, the code onActivityResult checks, then call showAd on the host cast to
     * MainActivity.
     */
    private void setupAdapter() {
        audioFiles = new ArrayList<>();
        audioAdapter = new StudioAdapter(getContext(), audioFiles);
        audioAdapter.setClickListener(position -> {
            Intent intent = new Intent(getActivity(), CutAudioActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra(IntentExtras.filePathKey, audioFiles.get(position).getPath());
            startActivityForResult(intent, 1);
            ((MainActivity) requireActivity()).showAd();
        });
    }

    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    /**
     * Picks a single file under external storage, listing only the seven extensions below. The
     * listener starts the editor with paths[0] and request code 1.
     */
    private void showFilePicker() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
        properties.offset = new File(DialogConfigs.DEFAULT_DIR);
        properties.extensions = new String[]{
                ".mp3", ".wav", ".aac", ".m4a", ".3gpp", ".3gp", ".amr"
        };
        FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
        dialog.setTitle(getString(R.string.title_select_audio));
        dialog.setDialogSelectionListener(paths -> {
            Intent intent = new Intent(getActivity(), CutAudioActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra(IntentExtras.filePathKey, paths[0]);
            startActivityForResult(intent, 1);
            // Calls showAd only for selections made at an even millisecond count.
            if(System.currentTimeMillis() % 2 == 0)
                ((MainActivity) requireActivity()).showAd();
        });
        dialog.show();
        ((MainActivity) requireActivity()).showAd();
    }

    /**
     * The toolbar's navigation icon calls this to leave the screen.
     */
    @Override
    public void refresh() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug("onActivityResult");
        // Both the list tap and the file picker use request code 1, so an edit saved from either
        // path swaps a new StudioFragment into R.id.main_layout. A cancelled edit leaves the list
        // in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            StudioFragment studioFragment = StudioFragment.newInstance();
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, studioFragment).commit();
            ((MainActivity)requireActivity()).showAd();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_list,
                container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupToolbar assigns searchView during onViewCreated, which runs before onResume, so it
        // is not null here.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setupRecyclerView needs audioAdapter from setupAdapter, and the task
        // starts last because onPostExecute uses all these fields. The thread-pool executor keeps
        // it from queueing behind other AsyncTasks on the default serial executor.
        setupToolbar(view);
        setupAdapter();
        setupRecyclerView(view);

        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_audio);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> refresh());
        toolbar.inflateMenu(R.menu.menu_list);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_choose_file) {
                showFilePicker();
                return true;
            }
            return false;
        });

        // Submitting a query and each typed change both run the same filter.
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                filterAudio(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterAudio(newText);
                return true;
            }
        });
    }

    private void setupRecyclerView(View rootView) {
        progressView = rootView.findViewById(R.id.progress_loading);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(audioAdapter);
    }

    private void filterAudio(String newText) {
        // Scrolls to the top first, so the filtered results show from their first item.
        recyclerView.scrollToPosition(0);
        audioAdapter.filter(newText);
    }

    /**
     * Inner class so it can reach the fragment's fields, with the lint warning about that leak
     * suppressed. doInBackground queries MediaStoreHelper off the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAudioTask extends AsyncTask<Void, Void, List<AudioFile>> {

        @Override
        protected List<AudioFile> doInBackground(Void... voids) {
            return MediaStoreHelper.getAllAudioFiles(getContext());
        }

        @Override
        protected void onPostExecute(List<AudioFile> list) {
            // This runs on the main thread, so the lists the adapter reads and view visibility
            // can be changed here.
            super.onPostExecute(list);
            // The loaded list goes both into audioFiles, which tap positions index, and into the
            // adapter through setAllItems. notifyDataSetChanged at the end redraws the rows.
            audioFiles.addAll(list);
            audioAdapter.setAllItems(list);
            // Hide progress view after loading all audio files
            progressView.setVisibility(View.GONE);
            // Show recyclerView after loading all audio files
            recyclerView.setVisibility(View.VISIBLE);
            audioAdapter.notifyDataSetChanged();
        }
    }
}
