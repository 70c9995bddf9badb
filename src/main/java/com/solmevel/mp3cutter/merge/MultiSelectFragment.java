/*
 * Lets the user pick two or more MP3 files and opens MergeFragment with them. Files loaded from
 * the media store fill the left list of the multi-select widget, the search list and the
 * allAudioFiles list behind it. Taps move files between the left and right lists. Searching hides
 * the widget and shows a filtered list whose taps move a file straight to the right side. A file
 * picker is a second source; a choice there skips selection and opens the merge screen directly.
 */
package com.solmevel.mp3cutter.merge;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.MainActivity;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.studio.StudioAdapter;
import com.solmevel.mp3cutter.ui.BaseFragment;
import com.solmevel.mp3cutter.util.MediaStoreHelper;
import com.solmevel.mp3cutter.util.ToastUtils;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private AudioListAdapter audioAdapter;
    private StudioAdapter searchAdapter;
    private SelectableAudioAdapter selectedAdapter;
    private MultiSelect<AudioFile> selector;
    private ViewGroup mountPoint;
    private SearchView searchView;
    private FloatingActionButton selectButton;
    /**
     * Backs the search adapter and stays empty until LoadAudioTask finishes.
     */
    private List<AudioFile> allAudioFiles;

    @SuppressLint("StaticFieldLeak")
    private class LoadAudioTask extends AsyncTask<Void, Void, List<AudioFile>> {
        @Override
        protected List<AudioFile> doInBackground(Void... voids) {
            // Runs off the main thread, on the thread pool executor chosen in onViewCreated.
            return MediaStoreHelper.getMp3Files(getContext());
        }

        @Override
        protected void onPostExecute(List<AudioFile> list) {
            super.onPostExecute(list);
            // The lists the adapters read change here, on the main thread.
            allAudioFiles.addAll(list);
            searchAdapter.setAllItems(list);
            audioAdapter.addAll(list);

            //refresh
            audioAdapter.notifyDataSetChanged();
            // After loading, the screen is in selection mode: search list hidden, widget and
            // select button shown.
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            selectButton.show();
        }
    }

    public MultiSelectFragment() {
    }

    public static MultiSelectFragment newInstance() {
        return new MultiSelectFragment();
    }

    private void openFilePicker() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.MULTI_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // The picker starts at external storage and accepts several files at once, only with the
        // .mp3 extension.
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
        properties.offset = new File(DialogConfigs.DEFAULT_DIR);

        properties.extensions = new String[]{".mp3"};

        FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
        dialog.setTitle(getString(R.string.title_multi_select_audio));
        dialog.setDialogSelectionListener(files -> {
            // Fewer than two picked files only show a toast.
            if (files.length < 2) {
                ToastUtils.show(getContext(), getString(R.string.msg_selected_file_not_enough), Toast.LENGTH_SHORT);
            } else {
                List<AudioFile> items = new ArrayList<>();

                for (String path : files) {
                    File file = new File(path);

                    // Picked files get no media store data: the title is the file name, the size
                    // is the file length in bytes, and the duration is read from the file.
                    AudioFile item = new AudioFile();
                    item.setTitle(file.getName());
                    item.setPath(path);
                    item.setSize(file.length());
                    item.setDuration(MediaStoreHelper.getAudioDurationMs(path));

                    items.add(item);
                }

                MergeFragment mergeFragment = MergeFragment.newInstance(items);

                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, mergeFragment);
                //add the transaction to the back stack so the user can navigate back
                transaction.addToBackStack(null).commit();

                // The ad appears only when the current millisecond count is even.
                if (System.currentTimeMillis() % 2 == 0) {
                    ((MainActivity) requireActivity()).showAd();
                }
            }
        });

        // After the picker is shown, an ad is shown every time, apart from the conditional one
        // after a choice.
        dialog.show();

        ((MainActivity) requireActivity()).showAd();
    }

    /**
     * Sends the right-hand selection to the merge screen; fewer than two files only show a toast.
     */
    private void mergeSelected() {
        List<AudioFile> items = selector.getSelectedItems();

        if (items == null || items.isEmpty() || items.size() < 2) {
            ToastUtils.show(getContext(), getString(R.string.msg_selected_file_not_enough), Toast.LENGTH_SHORT);
        } else {
            MergeFragment fragment = MergeFragment.newInstance(items);

            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, fragment);
            //add the transaction to the back stack so the user can navigate back
            transaction.addToBackStack(null).commit();

            if (System.currentTimeMillis() % 2 == 0) {
                ((MainActivity) requireActivity()).showAd();
            }
        }
    }

    @Override
    public void refresh() {
        // Acts as back: a visible search list is closed and selection mode restored; otherwise the
        // screen is popped.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            searchView.onActionViewCollapsed();
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            selectButton.show();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_select, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the search field from holding focus when the screen comes back.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        initSelector(view);
        initList(view);

        // The select button is found before loading starts, because onPostExecute shows it.
        selectButton = view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(v -> mergeSelected());

        //load audio list
        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initSelector(View view) {
        mountPoint = view.findViewById(R.id.mount_point);

        audioAdapter = new AudioListAdapter(getContext(),
                pos -> {
                    // The same position is used both to select in the widget and to remove from
                    // the search list.
                    selector.select(pos);
                    searchAdapter.removeItem(pos);
                });

        selectedAdapter = new SelectableAudioAdapter(getContext(),
                pos -> {
                    // The item is read before deselect is called with its position, then handed
                    // back to the search list.
                    AudioFile item = selectedAdapter.getItemAt(pos);
                    searchAdapter.addItem(item);
                    selector.deselect(pos);
                });

        // Taps in either list move files between the two adapters through select and deselect on
        // this selector.
        selector = new MultiSelectBuilder<AudioFile>(AudioFile.class)
                .withContext(requireContext())
                .mountOn(mountPoint)
                .withSidebarWidth(72f)
                .withLeftAdapter(audioAdapter)
                .withRightAdapter(selectedAdapter)
                .build();
    }

    private void initList(View v) {
        allAudioFiles = new ArrayList<>();

        // Starts on the empty allAudioFiles list; LoadAudioTask fills it.
        searchAdapter = new StudioAdapter(getContext(), allAudioFiles);
        searchAdapter.setClickListener(pos -> {
            // A search tap closes the search view and restores selection mode. It then moves the
            // file from the left list to the right list directly, without the selector, and drops
            // it from the search list.
            AudioFile item = allAudioFiles.get(pos);

            searchView.onActionViewCollapsed();
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            selectButton.show();

            audioAdapter.removeItemAt(audioAdapter.indexOf(item));
            selectedAdapter.add(item, false);
            searchAdapter.removeItem(item);
        });

        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchAdapter);
        // Hidden until a search starts.
        recyclerView.setVisibility(View.GONE);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_multi_select_audio);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> refresh());

        toolbar.inflateMenu(R.menu.menu_list);

        toolbar.setOnMenuItemClickListener((MenuItem item) -> {
            if (item.getItemId() == R.id.action_choose_file) {
                openFilePicker();
                return true;
            }

            // Any other menu item is left unhandled.
            return false;
        });

        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterList(newText);
                return true;
            }
        });

        // Opening the search field shows the list at once, filtered by an empty keyword.
        searchView.setOnSearchClickListener(v -> filterList(""));
        searchView.setOnCloseListener(() -> {
            recyclerView.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            selectButton.show();
            // Returning false lets the search view also do its default closing.
            return false;
        });
    }

    private void filterList(String keyword) {
        mountPoint.setVisibility(View.GONE);
        selectButton.hide();
        recyclerView.setVisibility(View.VISIBLE);
        // The list scrolls to the top so the first match is in view.
        recyclerView.scrollToPosition(0);
        searchAdapter.filter(keyword);
    }
}
