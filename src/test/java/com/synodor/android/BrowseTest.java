/*
 * Browses the app's two entry lists under Robolectric: a topic tile leads to its buddies with
 * averaged ratings and then to a profile, and a buddy row leads to a profile whose schedule button
 * passes the buddy and its picture on. Further tests cover a profile without a picture, list
 * updates after data changes, an empty topic and listener removal when the main screen is
 * destroyed.
 */
package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.Database.Buddy;
import com.synodor.android.Page.BuddyBookActivity;
import com.synodor.android.Page.BuddyProfileActivity;
import com.synodor.android.Page.MainActivity;
import com.synodor.android.Page.RecommendBuddyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class BrowseTest extends AppTest {

    @Test
    public void topicShowsItsBuddiesWithAverageRatingAndOpensAProfile() throws Exception {
        Activity main = start(MainActivity.class, null);
        GridView grid = main.findViewById(R.id.gridTopicView);
        // Each of the eight tiles shows the drawable at topic1 plus its index.
        for (int i = 0; i < 8; i++) {
            ImageView picture = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_image);
            assertEquals(R.drawable.topic1 + i, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        grid.performItemClick(null, 3, 3);

        Activity topic = follow(main);
        assertEquals(RecommendBuddyActivity.class, topic.getClass());
        ListView list = topic.findViewById(R.id.listViewRecommendBuddy);
        // Rizal has no rating, so the row shows no rate text and its rate layout is gone.
        assertEquals(Arrays.asList("Nadia|Loves novels and poetry.|4.5", "Rizal|Talks games and technology."), rows(list));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.rateLayout).getVisibility());
        click(list, 1);
        assertEquals("Rizal", ((TextView) follow(topic).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void buddyListOpensTheProfileWhoseScheduleOpensWithThePicture() throws Exception {
        Activity main = start(MainActivity.class, null);
        click((ListView) main.findViewById(R.id.listViewBuddy), 2);

        Activity profile = follow(main);
        assertEquals("Buddy Profile|Sari|Cooks and travels for food.|Check Schedule", texts(profile.findViewById(android.R.id.content)));
        View schedule = profile.findViewById(R.id.buttonCheckSchedule);
        assertTrue(schedule.isEnabled());
        schedule.performClick();

        Intent book = shadowOf(profile).getNextStartedActivity();
        assertEquals(BuddyBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("b3", ((Buddy) book.getSerializableExtra("BUDDY_DATA")).getId());
        // The picture passed on is the file URI for the buddy's id under stubs/sample/images.
        assertEquals(Uri.fromFile(new File("stubs/sample/images/b3")).toString(), book.getStringExtra("BUDDY_IMAGE"));
    }

    @Test
    public void profileWithoutPictureKeepsScheduleDisabled() {
        // No BUDDY_IMAGE extra is given, and the schedule button stays disabled.
        Buddy buddy = new Buddy("b9", "Ayu", "female", "1-1-1999", "Law", "New here.", "");
        Activity profile = start(BuddyProfileActivity.class, new Intent().putExtra("BUDDY_DATA", buddy));
        assertFalse(profile.findViewById(R.id.buttonCheckSchedule).isEnabled());
    }

    @Test
    public void topicListsEachBuddyOnceAfterChangesAndAnEmptyTopicStopsLoading() {
        Activity topic = start(RecommendBuddyActivity.class, new Intent().putExtra("TOPIC_DATA", "Learn English"));
        // These three changes arrive after the screen has loaded: Sari is added, Rizal removed and
        // Nadia's detail changed, and each buddy must still appear once with current data; Sari's
        // 4.6666665 is a float average.
        db("topic/Learn English/b3").setValue(true);
        db("topic/Learn English/b2").removeValue();
        db("register/buddy/b1/detail").setValue("Reads everything.");
        assertEquals(Arrays.asList("Nadia|Reads everything.|4.5", "Sari|Cooks and travels for food.|4.6666665"),
                rows((ListView) topic.findViewById(R.id.listViewRecommendBuddy)));

        db("topic/Game").removeValue();
        // With no buddies under the topic, the loading dialog must still be dismissed.
        start(RecommendBuddyActivity.class, new Intent().putExtra("TOPIC_DATA", "Game"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingTheMainScreenLetsGoOfTheBuddyListListener() throws Exception {
        // Destroying the main screen must leave the database with no value listeners.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(0, listeners());
    }
}
