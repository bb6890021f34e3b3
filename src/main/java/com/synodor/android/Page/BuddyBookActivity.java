/*
 * Shows one buddy's booking page for tomorrow: the profile image, the date, the bookings already
 * made for that date, and a Book button whose state follows database flags. The Buddy and its
 * image Uri come from the intent. The buddy's busy flag and, for most buddies, the current user's
 * status decide whether Book is enabled. Bookings are read from book/<buddy id>/<date>, and each
 * is paired with its hour label from the hour node. Tapping Book checks a nightly time window and
 * then opens SelectHourActivity.
 */
package com.synodor.android.Page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synodor.android.Adapter.BookingListAdapter;
import com.synodor.android.Database.Buddy;
import com.synodor.android.Model.BookingListModel;
import com.synodor.android.Other.CircleTransform;
import com.synodor.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BuddyBookActivity extends AppCompatActivity {

    /**
     * Read from the "BUDDY_DATA" extra; onCreate calls getName and getId on it directly, so the
     * caller must supply it.
     */
    Buddy buddy;
    /**
     * String form of the profile image Uri from the "BUDDY_IMAGE" extra; it is parsed again for
     * Glide.
     */
    String uri;

    private FirebaseAuth firebase;
    private FirebaseDatabase database;
    private FirebaseUser user;

    private ListView bookingList;
    private ArrayList<BookingListModel> arrListBooking;
    private BookingListAdapter adapterBooking;

    private ImageView buddyProfile;
    private TextView noData, selected_date;
    private Button buttonBook;

    /**
     * Tomorrow's date, set once in onCreate. mMonth is zero-based as Calendar returns it, so date
     * strings add 1. They are built as day-month-year with no zero padding: mDay 5 and mMonth 2
     * give "5-3-" followed by the year.
     */
    private int mYear, mMonth, mDay;
    // Counts the firings of the booking listener; hour lookups left from an earlier firing add no row.
    private int pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_book);

        // Get data from previous activity
        Intent mIntent = getIntent();
        buddy = (Buddy) mIntent.getSerializableExtra("BUDDY_DATA");
        uri = mIntent.getStringExtra("BUDDY_IMAGE");

        // Set toolbar and back button
        Toolbar myToolbar = findViewById(R.id.toolbar_main);
        myToolbar.setTitle(buddy.getName());

        setSupportActionBar(myToolbar);

        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        firebase = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        user = firebase.getCurrentUser();

        // Load buddy profile image
        buddyProfile = findViewById(R.id.buddyProfile);

        // Shows a half-size thumbnail first, crops the image to a circle, and caches both the
        // source and the transformed result on disk.
        Glide.with(getApplicationContext()).load(Uri.parse(uri))
                .thumbnail(0.5f)
                .dontAnimate()
                .bitmapTransform(new CircleTransform(getApplicationContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(buddyProfile);

        Calendar c = Calendar.getInstance();

        // Booking date is tomorrow
        c.add(Calendar.DAY_OF_MONTH,1);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        noData = findViewById(R.id.textNoData);
        selected_date = findViewById(R.id.selected_date);
        // mMonth 2 becomes "3", which formatMonth turns into the full month name.
        selected_date.setText(mDay + " " + formatMonth(String.valueOf(mMonth + 1)) + " " + mYear);
        buttonBook = findViewById(R.id.buttonBook);

        // Check for buddy busy status by getting from database
        database.getReference().child("register").child("buddy").child(buddy.getId()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("busy").getValue() != null) {
                    // A busy value of "1" blocks booking before any check of the user.
                    if(dataSnapshot.child("busy").getValue().toString().equals("1")) {
                        buttonBook.setEnabled(false);
                        buttonBook.setText("Unavailable");
                        buttonBook.setBackgroundColor(BuddyBookActivity.this.getResources().getColor(R.color.gray));
                    } else {
                            // A buddy whose name equals this literal can be booked without any
                            // check of the user's status.
                            if(dataSnapshot.child("name").getValue().toString().equals("Alex")){
                                buttonBook.setEnabled(true);
                                buttonBook.setText("Book");
                                buttonBook.setBackgroundColor(BuddyBookActivity.this.getResources().getColor(R.color.colorPrimary));
                            } else {
                                // Otherwise the current user's status decides, which needs a
                                // signed-in user, because getUid is called on the user fetched in
                                // onCreate.
                                database.getReference().child("register").child("user").child(user.getUid()).addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // A user with no status gets "false" written to it, which
                                        // fires this listener again and lands in the locked branch
                                        // below.
                                        if (dataSnapshot.child("status").getValue() == null) {
                                            database.getReference().child("register").child("user").child(user.getUid()).child("status").setValue("false");
                                            buttonBook.setEnabled(false);
                                            buttonBook.setText("Buy © coins to unlock !");
                                            buttonBook.setBackgroundColor(BuddyBookActivity.this.getResources().getColor(R.color.gray));
                                        } else {
                                            if (dataSnapshot.child("status").getValue().toString().equals("false")) {
                                                buttonBook.setEnabled(false);
                                                buttonBook.setText("Buy © coins to unlock !");
                                                buttonBook.setBackgroundColor(BuddyBookActivity.this.getResources().getColor(R.color.gray));
                                            } else {
                                                buttonBook.setEnabled(true);
                                                buttonBook.setText("Book");
                                                buttonBook.setBackgroundColor(BuddyBookActivity.this.getResources().getColor(R.color.colorPrimary));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Getting booking list from database
        bookingList = findViewById(R.id.listViewSchedule);
        arrListBooking = new ArrayList<>();
        adapterBooking = new BookingListAdapter(BuddyBookActivity.this, arrListBooking);

        // Loads the bookings for the same date the screen shows.
        showBookingList(mDay + "-" + (mMonth + 1) + "-" + mYear);

        buttonBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkIfUserCanCall returns true when the current time falls inside the given
                // window, so true here means booking is refused.
                if(!checkIfUserCanCall(mDay + "-" + (mMonth + 1) + "-" + mYear, "21:01 - 23:59")) {
                    // The data from this single read is not inspected; SelectHourActivity opens
                    // once the read completes and does not open if the read is cancelled.
                    database.getReference().child("call").child(user.getUid()).
                            child(buddy.getId()).child(mDay + "-" + (mMonth + 1) + "-" + mYear).
                            addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Intent mIntent = new Intent(BuddyBookActivity.this, SelectHourActivity.class);
                                    mIntent.putExtra("BUDDY_ID", buddy.getId());
                                    mIntent.putExtra("DATE", mDay + "-" + (mMonth + 1) + "-" + mYear);
                                    startActivity(mIntent);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                } else
                    Toast.makeText(BuddyBookActivity.this, "Error: Booking is unavailable between 21:01 to 23:59", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the month number with "MM" and formats it with "MMMM", so "3" becomes the full month
     * name in the default locale; input that does not parse returns a fixed fallback word instead.
     */
    private String formatMonth(String monthString) {
        SimpleDateFormat inFormat = new SimpleDateFormat("MM");
        SimpleDateFormat outFormat = new SimpleDateFormat("MMMM");

        try {
            return outFormat.format(inFormat.parse(monthString));
        } catch (ParseException e) {
            e.printStackTrace();
            return "salah";
        }
    }

    private void showBookingList(String selected) {
        Log.d("TEST", arrListBooking.isEmpty() + "");
        database.getReference().child("book").child(buddy.getId()).child(selected).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final int thisPass = ++pass;
                // Rows are rebuilt on each firing. noData is shown first and hidden as soon as one
                // booking with a name appears, so a date with no bookings, or only nameless ones,
                // keeps it visible.
                arrListBooking.clear();
                noData.setVisibility(View.VISIBLE);
                for (final DataSnapshot data : dataSnapshot.getChildren()) {
                    if(data.child("name").getValue() != null) {
                        if (noData.getVisibility() == View.VISIBLE)
                            noData.setVisibility(View.GONE);
                        // Each named booking reads the whole hour node once and takes the child
                        // whose key equals the booking's key as the hour label for its row.
                        database.getReference().child("hour").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (thisPass != pass) return;
                                BookingListModel bookingModel = new BookingListModel(data.child("name").getValue().toString(), dataSnapshot.child(data.getKey()).getValue().toString());
                                arrListBooking.add(bookingModel);
                                adapterBooking.notifyDataSetChanged();
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                // The adapter is set again at the end of every firing; rows from the hour lookups
                // arrive later and appear through notifyDataSetChanged.
                bookingList.setAdapter(adapterBooking);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Moves the current time forward one day and checks whether it lies inside the window on the
     * given date. The hour string must have the form "HH:mm - HH:mm": characters 0-1 and 3-4 give
     * the start, and 8-9 and 11-12 give the end. So "21:01 - 23:59" yields 21:01:00.000 to
     * 23:59:59.059.
     */
    private boolean checkIfUserCanCall(String date, String hour) {
        Calendar cal = Calendar.getInstance();
        // Because the booking date is tomorrow, this shift compares today's clock time with the
        // window, so the check is true from 21:01 until just before midnight tonight.
        cal.add(Calendar.DAY_OF_MONTH,1);
        Date currentTime = cal.getTime();

        String[] datetime = date.split("-");
        int day = Integer.parseInt(datetime[0]);
        int month = Integer.parseInt(datetime[1]);
        int year = Integer.parseInt(datetime[2]);

        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month - 1);
        cal.set(Calendar.DAY_OF_MONTH,day);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.substring(0,2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(hour.substring(3,5)));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date beforeTime = cal.getTime();

        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month - 1);
        cal.set(Calendar.DAY_OF_MONTH,day);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.substring(8,10)));
        cal.set(Calendar.MINUTE, Integer.parseInt(hour.substring(11,13)));
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 59);
        Date afterTime = cal.getTime();

        // Both comparisons are strict, so a time exactly on either bound counts as outside the
        // window.
        return (beforeTime.before(currentTime) && afterTime.after(currentTime));
    }
}
