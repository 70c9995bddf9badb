/*
 * Base for fragments that the host can ask to reload their content through refresh.
 */
package com.solmevel.mp3cutter.ui;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void refresh();
}
