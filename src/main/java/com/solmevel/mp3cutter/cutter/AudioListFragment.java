package com.solmevel.mp3cutter.cutter;

import a.h.o.n;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.d.b_2;

import com.solmevel.mp3cutter.MainActivity;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.studio.AudioListAdapter;
import com.solmevel.mp3cutter.ui.BaseFragment;
import com.solmevel.mp3cutter.ui.StudioFragment;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.util.AppLogger;
import com.solmevel.mp3cutter.util.MediaStoreHelper;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists device audio to pick a file to cut. A pick opens CutAudioActivity with request code 1, and
 * a successful result swaps in StudioFragment.
 */
public class AudioListFragment extends BaseFragment {
    private View progressView;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private List<AudioFile> audioFiles;

    private AudioListAdapter audioAdapter;

    /**
     * Click positions are looked up in audioFiles, the same list handed to the adapter here.
     */
    private void setupAdapter() {
        audioFiles = new ArrayList<>();
        audioAdapter = new AudioListAdapter(getContext(), audioFiles);
        audioAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(getActivity(), CutAudioActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("file_path", audioFiles.get(position).getPath());
            // Request code 1 must match the check in onActivityResult, or a finished cut won't
            // switch to the studio.
            startActivityForResult(intent, 1);
            ((MainActivity) requireActivity()).showInterstitialAd();
        });
    }

    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    private void showFilePicker() {
        b_2 properties = new b_2();
        properties.a = 0;
        properties.b = 0;
        properties.c = Environment.getExternalStorageDirectory();
        properties.d = new File("/mnt");
        properties.e = new File("/mnt");
        properties.f = new String[]{
                ".mp3", ".wav", ".aac", ".m4a", ".3gpp", ".3gp", ".amr"
        };
        FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
        dialog.setTitle(getString(R.string.title_select_audio));
        dialog.a(paths -> {
            Intent intent = new Intent(getActivity(), CutAudioActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            // Only the first returned path is opened; any further selections are ignored.
            intent.putExtra("file_path", paths[0]);
            startActivityForResult(intent, 1);
            // This interstitial shows only when the current millisecond count is even, so roughly
            // every other pick.
            if(System.currentTimeMillis() % 2 == 0)
                ((MainActivity) requireActivity()).showInterstitialAd();
        });
        dialog.show();
        ((MainActivity) requireActivity()).showInterstitialAd();
    }

    @Override
    public void refresh() {
        requireActivity().l().j();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug("onActivityResult");
        // Only request code 1 with RESULT_OK moves on; a cancelled cut stays on this list.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            StudioFragment studioFragment = StudioFragment.newInstance();
            requireActivity().l().a().b(R.id.main_layout, studioFragment).a();
            ((MainActivity)requireActivity()).showInterstitialAd();
        }
    }

    @androidx.annotation.i0
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @androidx.annotation.i0 ViewGroup container,
                             @androidx.annotation.i0 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_list,
                container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // searchView is set only in setupToolbar, which onViewCreated runs before any resume; this
        // keeps the search field from staying focused when the screen returns.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@androidx.annotation.h0 View view,
                              @androidx.annotation.i0 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        // The order matters: the adapter must exist before setupRecyclerView attaches it, and both
        // must exist before the load task fills them.
        setupAdapter();
        setupRecyclerView(view);

        // The media query runs on the thread pool, not the main thread. The progress view stays up
        // until onPostExecute.
        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_audio);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> refresh());
        toolbar.a(R.menu.menu_list);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_choose_file) {
                showFilePicker();
                return true;
            }
            return false;
        });

        searchView = (SearchView) n.d(toolbar.getMenu().findItem(R.id.action_search));
        // Both query callbacks filter the same way, so either query event narrows the list.
        searchView.setOnQueryTextListener(new SearchView.m() {
            @Override
            public boolean a(String newText) {
                filterAudio(newText);
                return true;
            }

            @Override
            public boolean b(String newText) {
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
        recyclerView.m(0);
        audioAdapter.filter(newText);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The loaded list feeds both audioFiles, for click lookups, and the adapter's source
            // list.
            List<AudioFile> list = MediaStoreHelper.loadAudioFiles(getContext());
            audioFiles.addAll(list);
            audioAdapter.setSourceList(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            // This runs on the main thread, so view visibility can be changed here.
            super.onPostExecute(response);
            // Hide progress view after loading all audio files
            progressView.setVisibility(View.GONE);
            // Show recyclerView after loading all audio files
            recyclerView.setVisibility(View.VISIBLE);
            audioAdapter.d();
        }
    }
}
