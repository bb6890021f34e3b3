/*
 * Drives the booking flow under Robolectric: it opens a buddy from the main list, follows the
 * profile to the booking screen and the hour picker, books a slot, and checks that it shows in the
 * buddy's schedule and in the user's schedule and history. The other tests check how the book
 * button follows the buddy's busy state and the user's status, and the empty-schedule text.
 */
package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.Database.Buddy;
import com.synodor.android.Page.BuddyBookActivity;
import com.synodor.android.Page.BuddyCallActivity;
import com.synodor.android.Page.HistoryActivity;
import com.synodor.android.Page.MainActivity;
import com.synodor.android.Page.SelectHourActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class BookingTest extends AppTest {
    /**
     * Same d-M-yyyy pattern as the date keys in the database, without zero padding, for example
     * "5-1-2026".
     */
    static final String TOMORROW = day(1, "d-M-yyyy");

    /**
     * Starts the booking screen directly with buddy Nadia under the given id and a file image URI.
     */
    static Activity booking(String buddyId) {
        Buddy buddy = new Buddy(buddyId, "Nadia", "female", "12-4-1995", "Literature", "Loves novels and poetry.", "4.5");
        return start(BuddyBookActivity.class, new Intent().putExtra("BUDDY_DATA", buddy).putExtra("BUDDY_IMAGE", "file:///none"));
    }

    static boolean bookingClosed() {
        Calendar now = Calendar.getInstance(); // the app's bounds: after 21:01:00.000, before 23:59:59.059
        // Milliseconds since midnight: 21:01:00.500 gives 75,660,500, just above the 75,660,000
        // lower bound, so booking counts as closed.
        long ms = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
        return ms > (21 * 60 + 1) * 60000L && ms < ((23 * 60 + 59) * 60 + 59) * 1000L + 59;
    }

    @Test
    public void bookingScreenBooksASlotThatTheScheduleAndHistoryThenShow() throws Exception {
        // User status "true" unlocks booking, and slot 2 tomorrow is booked by Budi so it must
        // show in the schedule and be hidden in the picker.
        db("register/user/user1/status").setValue("true");
        db("book/b1/" + TOMORROW + "/2/name").setValue("Budi");
        Activity main = start(MainActivity.class, null);
        click((ListView) main.findViewById(R.id.listViewBuddy), 0);
        Activity profile = follow(main);
        profile.findViewById(R.id.buttonCheckSchedule).performClick();

        Activity book = follow(profile);
        // The schedule row's texts are cut out so only the header and the button label are
        // compared.
        assertEquals("Nadia|" + day(1, "d MMMM yyyy") + "|Book", texts(book.findViewById(android.R.id.content)).replace("|Budi|01:00 - 01:20", ""));
        assertEquals(Collections.singletonList("Budi|01:00 - 01:20"), rows((ListView) book.findViewById(R.id.listViewSchedule)));
        book.findViewById(R.id.buttonBook).performClick();
        idle();
        Intent selectHour = shadowOf(book).getNextStartedActivity();
        // Between 21:01 and 23:59 the screen refuses with a toast; the test then builds the intent
        // itself so the rest of the flow still runs at any hour.
        if (bookingClosed()) {
            assertNull(selectHour);
            assertEquals("Error: Booking is unavailable between 21:01 to 23:59", ShadowToast.getTextOfLatestToast());
            selectHour = new Intent(book, SelectHourActivity.class).putExtra("BUDDY_ID", "b1").putExtra("DATE", TOMORROW);
        }
        assertEquals("b1", selectHour.getStringExtra("BUDDY_ID"));
        assertEquals(TOMORROW, selectHour.getStringExtra("DATE"));

        Activity hours = start(SelectHourActivity.class, selectHour);
        ListView list = hours.findViewById(R.id.listViewHour);
        // The sample hour table has 42 slots; row 2 is invisible because Budi holds it.
        assertEquals(42, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).getVisibility());
        // Slot 3 is free; confirming the dialog books it and closes the picker.
        click(list, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(hours.isFinishing());

        // A fresh booking screen now also lists the signed-in user, Dewi, in slot 3.
        assertEquals(Arrays.asList("Budi|01:00 - 01:20", "Dewi|01:30 - 01:50"), rows((ListView) booking("b1").findViewById(R.id.listViewSchedule)));
        assertEquals(Collections.singletonList("Nadia|" + day(1, "d MMMM yyyy") + "|01:30 - 01:50"),
                rows((ListView) start(BuddyCallActivity.class, null).findViewById(R.id.listCall)));
        assertEquals(Collections.singletonList("Nadia|" + day(1, "d MMMM yyyy") + "|01:30 - 01:50"),
                rows((ListView) start(HistoryActivity.class, null).findViewById(R.id.listHistory)));
    }

    @Test
    public void bookButtonFollowsBusyAndUserStatus() {
        Button busy = booking("b3").findViewById(R.id.buttonBook);
        assertEquals("Unavailable", busy.getText().toString());
        assertFalse(busy.isEnabled());

        db("register/user/user1/status").removeValue();
        Button locked = booking("b1").findViewById(R.id.buttonBook);
        // Opening the booking screen wrote "false" back for the missing status, which locks the
        // button.
        assertEquals("false", value("register/user/user1/status"));
        assertEquals("Buy © coins to unlock !", locked.getText().toString());
        assertFalse(locked.isEnabled());

        // Setting the status later changes the same button, so the screen keeps listening to the
        // status.
        db("register/user/user1/status").setValue("true");
        idle();
        assertEquals("Book", locked.getText().toString());
        assertTrue(locked.isEnabled());
    }

    @Test
    public void noBookingLeavesTheNoDataText() {
        // Buddy b4 has no bookings in the sample data.
        Activity book = booking("b4");
        assertEquals(View.VISIBLE, book.findViewById(R.id.textNoData).getVisibility());
        assertEquals(0, ((ListView) book.findViewById(R.id.listViewSchedule)).getCount());
    }
}
