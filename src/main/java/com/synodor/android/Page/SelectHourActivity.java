/*
 * Builds the hour list in two nested one-time reads, bookings first and the hour table second, so
 * each slot's free flag can be worked out as its row is created. The adapter wraps arrListHour,
 * which the load callback fills and the click listener reads by position. A tap on a free row
 * opens a confirmation dialog; confirming runs book(), which reads the user's name, then writes
 * the booking, call and history records and closes the screen.
 */
package com.synodor.android.Page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.synodor.android.Adapter.HourListAdapter;
import com.synodor.android.Model.HourListModel;
import com.synodor.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the hour slots of the "BUDDY_ID" buddy on "DATE" and books a free one: book/<buddy>/<date>,
 * call/<uid>/<buddy>/<date> and history/<uid>/<buddy>/<date>, each under the hour key.
 */
public class SelectHourActivity extends AppCompatActivity {
    private FirebaseDatabase database;
    private FirebaseUser user;
    private String buddyId, date;

    private ListView hourList;
    private ArrayList<HourListModel> arrListHour;
    private HourListAdapter adapterHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hour);

        // Both extras become path segments of every read and write below, so they must match the
        // database keys, such as a date in the d-M-yyyy form "5-1-2026".
        buddyId = getIntent().getStringExtra("BUDDY_ID");
        date = getIntent().getStringExtra("DATE");

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Select Hour");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        database = FirebaseDatabase.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();

        hourList = findViewById(R.id.listViewHour);
        arrListHour = new ArrayList<>();
        adapterHour = new HourListAdapter(SelectHourActivity.this, arrListHour);
        hourList.setAdapter(adapterHour);

        // A slot already booked for this buddy and date gets status false, which hides it
        database.getReference().child("book").child(buddyId).child(date).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot bookSnapshot) {
                // Nested inside the bookings callback so bookSnapshot is ready when the rows are
                // built.
                database.getReference().child("hour").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot hourSnapshot) {
                        for (DataSnapshot hour : hourSnapshot.getChildren()) {
                            // Status is true only when the booking data has nothing under the
                            // hour's key: with book/b1/<date>/2/name set, key "2" gets false and
                            // every other key true.
                            arrListHour.add(new HourListModel(hour.getKey(), hour.getValue().toString(),
                                    bookSnapshot.child(hour.getKey()).getValue() == null));
                        }
                        // Called once after the loop, so the list redraws with all rows at once.
                        adapterHour.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        hourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final HourListModel hour = arrListHour.get(position);
                // Taps on booked rows do nothing, so no dialog appears for them.
                if (!hour.isStatus()) {
                    return;
                }
                new AlertDialog.Builder(SelectHourActivity.this)
                        .setMessage("Book " + hour.getHour() + " ?")
                        .setPositiveButton("Book", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Book button books; Cancel has no listener and just
                                // closes the dialog.
                                book(hour);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    private void book(final HourListModel hour) {
        // The user's name is read first because it is stored in the booking record.
        database.getReference().child("register").child("user").child(user.getUid()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This record is what a later load of this screen finds, turning the slot's status
                // false for every user.
                database.getReference().child("book").child(buddyId).child(date).child(hour.getKey()).child("name").setValue(dataSnapshot.getValue());
                // call and history get the same buddy, date and hour keys with the value true; the
                // schedule and history screens list these entries.
                database.getReference().child("call").child(user.getUid()).child(buddyId).child(date).child(hour.getKey()).setValue(true);
                database.getReference().child("history").child(user.getUid()).child(buddyId).child(date).child(hour.getKey()).setValue(true);
                // The writes are not awaited: the toast and finish() follow right after they are
                // issued.
                Toast.makeText(SelectHourActivity.this, "Booked " + hour.getHour(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
