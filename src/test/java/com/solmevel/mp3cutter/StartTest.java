package com.solmevel.mp3cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.solmevel.mp3cutter.ui.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Also the README's start command: prints the home screen MainActivity shows. */
    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = TestSupport.start();
        assertTrue(MyApplication.ffmpegSupported);
        assertTrue(TestSupport.current(activity) instanceof HomeFragment);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        StringBuilder screen = new StringBuilder("[" + toolbar.getTitle() + "]");
        for (int i = 0; i < toolbar.getMenu().size(); i++) screen.append(" menu: ").append(toolbar.getMenu().getItem(i).getTitle());
        for (int id : new int[]{R.id.mp3_cutter, R.id.mp3_merger, R.id.my_studio, R.id.more_app}) {
            screen.append("\n  (").append(((Button) activity.findViewById(id)).getText()).append(")");
        }
        System.out.println(screen);
        assertEquals("[MP3 Cutter] menu: Ads menu: Rate\n  (MP3 Cutter)\n  (MP3 Merger)\n  (My Studio)\n  (More apps)",
                screen.toString());
    }
}
