/*
 * Robolectric tests of MainActivity and its home screen. They check the toolbar title, the menu
 * and the four buttons, and the store links. They also check moving between screens with the
 * toolbar arrow and the Back key. Started intents are read from Robolectric's shadow instead of
 * opening other apps.
 */
package com.solmevel.mp3cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.solmevel.mp3cutter.TestSupport.click;
import static com.solmevel.mp3cutter.TestSupport.current;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.solmevel.mp3cutter.cutter.AudioListFragment;
import com.solmevel.mp3cutter.merge.MultiSelectFragment;
import com.solmevel.mp3cutter.ui.HomeFragment;
import com.solmevel.mp3cutter.ui.StudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Also the README's start command: prints the home screen MainActivity shows. */
    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = TestSupport.start();
        // In this test environment, ffmpeg loading has already reported success.
        assertTrue(MyApplication.ffmpegSupported);
        assertTrue(TestSupport.current(activity) instanceof HomeFragment);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Builds a text picture of the screen: the title in brackets, each menu title, and then
        // each home button on its own line.
        StringBuilder screen = new StringBuilder("[" + toolbar.getTitle() + "]");
        for (int i = 0; i < toolbar.getMenu().size(); i++) screen.append(" menu: ").append(toolbar.getMenu().getItem(i).getTitle());
        for (int id : new int[]{R.id.mp3_cutter, R.id.mp3_merger, R.id.my_studio, R.id.more_app}) {
            screen.append("\n  (").append(((Button) activity.findViewById(id)).getText()).append(")");
        }
        System.out.println(screen);
        // The expected string fixes the order of the menu items as well as the order and labels of
        // the four buttons.
        assertEquals("[MP3 Cutter] menu: Ads menu: Rate\n  (MP3 Cutter)\n  (MP3 Merger)\n  (My Studio)\n  (More apps)",
                screen.toString());
    }

    @Test
    public void homeMenuOpensTheStorePageAndFallsBackToTheWeb() {
        MainActivity activity = TestSupport.start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_ads, 0);
        // Choosing the Ads item starts no activity here.
        assertNull(shadowOf(activity).getNextStartedActivity());

        toolbar.getMenu().performIdentifierAction(R.id.action_rate, 0);
        // Rate opens the app's own page through the market: scheme.
        assertEquals(Uri.parse("market://details?id=com.solmevel.mp3cutter"), shadowOf(activity).getNextStartedActivity().getData());

        // With no store app, only a browser handles the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"), web);
        click(activity.findViewById(R.id.more_app));
        // More apps falls back to the web page for a different package name.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.pta.musicplayer"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Clicks every ImageButton in the current screen's toolbar; the navigation arrow is expected
     * to be one of them.
     */
    private static void navigateUp(MainActivity activity) {
        Toolbar toolbar = current(activity).requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        }
    }

    @Test
    public void toolbarArrowAndBackKeyReturnHome() throws Exception {
        MainActivity activity = TestSupport.start();
        click(activity.findViewById(R.id.mp3_cutter));
        assertTrue(current(activity) instanceof AudioListFragment);
        navigateUp(activity);
        assertTrue(current(activity) instanceof HomeFragment);

        click(activity.findViewById(R.id.my_studio));
        assertTrue(current(activity) instanceof StudioFragment);
        // On the studio screen, Back leads home, and idle lets the fragment change finish.
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(current(activity) instanceof HomeFragment);

        // On the merge picker, Back first closes the search results.
        click(activity.findViewById(R.id.mp3_merger));
        TestSupport.waitFor(() -> activity.findViewById(R.id.mount_point).getVisibility() == View.VISIBLE);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((androidx.appcompat.widget.SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("a", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_view).getVisibility());
        activity.onBackPressed();
        // The picker is still the current screen, with its result list hidden. Back reached it
        // through MainActivity's refresh() route.
        assertTrue(current(activity) instanceof MultiSelectFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        navigateUp(activity);
        assertTrue(current(activity) instanceof HomeFragment);
    }
}
