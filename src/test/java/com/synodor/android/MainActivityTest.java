/*
 * Starts the manifest's launcher activity, checks that it is MainActivity, and counts the topic
 * grid and buddy list filled from the sample data. It then clicks four menu items in turn and
 * checks which screen each one starts.
 */
package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.synodor.android.Page.AboutUsActivity;
import com.synodor.android.Page.BuddyCallActivity;
import com.synodor.android.Page.CoinActivity;
import com.synodor.android.Page.HistoryActivity;
import com.synodor.android.Page.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsTopicsAndBuddiesAndItsMenuReachesEveryScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.synodor.android");
        Activity main = start(MainActivity.class, launcher);

        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(8, ((GridView) main.findViewById(R.id.gridTopicView)).getAdapter().getCount());
        // Each row is rendered by rows() with fields joined by "|"; Rizal's row has no third
        // field, so rows may differ in length.
        assertEquals(Arrays.asList("Nadia|Loves novels and poetry.|4.5", "Rizal|Talks games and technology.",
                "Sari|Cooks and travels for food.|4.6666665", "Tomas|Follows world news and films.|4.0"),
                rows(main.findViewById(R.id.listViewBuddy)));

        // The two arrays pair by index: item i must start pages[i], so an added menu item needs an
        // entry in both.
        int[] items = {R.id.menuCoin, R.id.menuSchedule, R.id.menuHistory, R.id.menuAbout};
        Class<?>[] pages = {CoinActivity.class, BuddyCallActivity.class, HistoryActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
