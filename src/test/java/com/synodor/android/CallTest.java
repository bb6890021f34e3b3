/*
 * Checks the user's call schedule and history under Robolectric: calling a buddy in the current
 * slot opens WhatsApp, returning asks for a rating that updates the buddy's totals, calls outside
 * their slot only warn, past calls are removed from the schedule, and closing either screen drops
 * its database listener.
 */
package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.synodor.android.Page.BuddyCallActivity;
import com.synodor.android.Page.HistoryActivity;
import com.synodor.android.Page.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CallTest extends AppTest {
    /**
     * Date keys use the unpadded d-M-yyyy pattern of the database.
     */
    static final String TODAY = day(0, "d-M-yyyy");

    /** A schedule of a call open all day today with Nadia (b1) and one tomorrow with Rizal (b2). */
    static void bookCalls() {
        // Slot 41 is widened to the whole day so today's call is in its slot whenever the test
        // runs; tomorrow's call stays outside its slot.
        db("hour/41").setValue("00:00 - 23:59");
        db("call/user1/b1/" + TODAY + "/41").setValue(true);
        db("call/user1/b2/" + day(1, "d-M-yyyy") + "/1").setValue(true);
    }

    static Activity schedule() {
        bookCalls();
        return start(BuddyCallActivity.class, null);
    }

    /**
     * Taps a row, confirms the dialog and returns the intent started for a result, or null when
     * none was started.
     */
    static Intent call(Activity schedule, int position) {
        click((ListView) schedule.findViewById(R.id.listCall), position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(schedule).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /**
     * Feeds RESULT_OK back to the schedule as if the call ended, and returns the latest dialog
     * only if it is the rating dialog and showing.
     */
    static Dialog returnFromCall(Activity schedule, Intent chat) {
        shadowOf(schedule).receiveResult(chat, Activity.RESULT_OK, null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() && dialog.findViewById(R.id.dialog_ratingbar) != null ? dialog : null;
    }

    @Test
    public void scheduleCallsTheBuddyInTheSlotAndRatesThemOnReturn() throws Exception {
        // Yesterday's call for b4 must be deleted by the schedule screen, as checked below.
        db("call/user1/b4/" + day(-1, "d-M-yyyy") + "/5").setValue(true);
        bookCalls();
        Activity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menuSchedule);
        Activity schedule = follow(main);

        assertEquals(Arrays.asList("Nadia|" + day(0, "d MMMM yyyy") + "|00:00 - 23:59", "Rizal|" + day(1, "d MMMM yyyy") + "|00:30 - 00:50"),
                rows((ListView) schedule.findViewById(R.id.listCall)));
        assertNull(value("call/user1/b4"));

        Intent chat = call(schedule, 0);
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        // The chat targets Nadia's phone number through an SMS-to URI aimed at the WhatsApp
        // package.
        assertEquals("smsto:6281200000001", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        Dialog rating = returnFromCall(schedule, chat);
        ((RatingBar) rating.findViewById(R.id.dialog_ratingbar)).setRating(4);
        rating.findViewById(R.id.button_send).performClick();
        idle();
        // The rating is stored as the text "4.0"; the totals go from "9" and 2 to 13.0 and 3.
        assertEquals("4.0", value("rate/b1/user1/" + TODAY + "/41/rate"));
        assertEquals(13.0f, value("register/buddy/b1/totalrate"));
        assertEquals(3, value("register/buddy/b1/totalcount"));
        // A second return from the same call brings no rating dialog.
        assertNull(returnFromCall(schedule, chat));
    }

    @Test
    public void callOutsideItsSlotOnlyShowsAToast() {
        // Row 1 is tomorrow's call, outside its slot, so nothing is started.
        assertNull(call(schedule(), 1));
        assertEquals("It's not time to call your buddy yet! Please check your schedule.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStoresNoRatingAndFirstRatingRestartsEmptyTotals() {
        // An empty totalcount for b4 makes its first rating start the totals over at 3.5 and 1.
        db("register/buddy/b4/totalcount").setValue("");
        db("call/user1/b4/" + TODAY + "/41").setValue(true);
        Activity schedule = schedule();
        // Later closes the dialog without storing a rating, leaving b1's totalrate at "9".
        returnFromCall(schedule, call(schedule, 0)).findViewById(R.id.button_later).performClick();
        idle();
        assertNull(value("rate/b1"));
        assertEquals("9", value("register/buddy/b1/totalrate"));

        // Row 2 is b4's call today.
        Dialog rating = returnFromCall(schedule, call(schedule, 2));
        ((RatingBar) rating.findViewById(R.id.dialog_ratingbar)).setRating(3.5f);
        rating.findViewById(R.id.button_send).performClick();
        idle();
        assertEquals(3.5f, value("register/buddy/b4/totalrate"));
        assertEquals(1, value("register/buddy/b4/totalcount"));
    }

    @Test
    public void historyListsEveryCallWithBuddyDateAndSlot() throws Exception {
        // Dates in history keys are shown spelled out; slot 3 maps to 01:30 - 01:50 and slot 41,
        // not widened here, to 20:30 - 20:50.
        db("history/user1/b1/5-1-2026/3").setValue(true);
        db("history/user1/b3/28-11-2026/41").setValue(true);
        Activity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menuHistory);
        assertEquals(Arrays.asList("Nadia|5 January 2026|01:30 - 01:50", "Sari|28 November 2026|20:30 - 20:50"),
                rows((ListView) follow(main).findViewById(R.id.listHistory)));
    }

    @Test
    public void scheduleListsEachCallOnceAfterDeletingAPastOneAndLetsGoOfItsListener() throws Exception {
        db("call/user1/b1/" + day(-1, "d-M-yyyy") + "/5").setValue(true);
        bookCalls();
        ActivityController<BuddyCallActivity> schedule = Robolectric.buildActivity(BuddyCallActivity.class).setup();
        // Yesterday's call is removed, so only the two booked calls remain, each listed once.
        assertEquals(2, rows((ListView) schedule.get().findViewById(R.id.listCall)).size());
        schedule.destroy();
        assertEquals(0, listeners());
    }

    @Test
    public void historyRowsAddNoListenerAndClosingLetsGoOfItsOwn() throws Exception {
        db("history/user1/b1/5-1-2026/3").setValue(true);
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Building the rows must add no listeners, so destroying the screen leaves none.
        rows((ListView) history.get().findViewById(R.id.listHistory));
        history.destroy();
        assertEquals(0, listeners());
    }
}
