/*
 * Shows the buddies registered for the topic passed in the TOPIC_DATA extra. A persistent listener
 * on topic/<topic> yields buddy ids, and for each id a single read of register/buddy/<id> builds a
 * list row with name, detail and average rating. Each topic change clears the list and starts
 * fresh lookups, while the pass counter makes lookups from an older firing drop their results.
 * Tapping a row opens BuddyProfileActivity with that row's Buddy object in BUDDY_DATA, and the
 * topic listener is removed in onDestroy.
 */
package com.synodor.android.Page;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synodor.android.Adapter.BuddyListAdapter;
import com.synodor.android.Database.Buddy;
import com.synodor.android.Model.BuddyListModel;
import com.synodor.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RecommendBuddyActivity extends AppCompatActivity {

    private String topic;
    private ListView buddyList;
    private ProgressDialog progress;
    private BuddyListAdapter adapterBuddy;
    private ArrayList<BuddyListModel> arrListBuddy;
    private FirebaseDatabase database;
    private ValueEventListener topicListener;
    // Counts the firings of topicListener; lookups left from an earlier firing add no row.
    private int pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_buddy);

        // The same topic string names the path both here and in onDestroy, so removal targets the
        // reference the listener was added to.
        topic = getIntent().getStringExtra("TOPIC_DATA");

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Recommended Buddy");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress = ProgressDialog.show(RecommendBuddyActivity.this, "Loading", "Checking buddy data", true);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        database = FirebaseDatabase.getInstance();
        buddyList = findViewById(R.id.listViewRecommendBuddy);
        arrListBuddy = new ArrayList<BuddyListModel>();
        adapterBuddy = new BuddyListAdapter(RecommendBuddyActivity.this, arrListBuddy);
        buddyList.setAdapter(adapterBuddy);

        topicListener = database.getReference().child("topic").child(topic).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // thisPass is final so that each lookup listener created in this firing captures
                // this firing's number and compares it with the current pass when it returns.
                final int thisPass = ++pass;
                arrListBuddy.clear();
                adapterBuddy.notifyDataSetChanged();
                // With no children no lookup runs, so the dialog is dismissed here; otherwise the
                // first lookup to return dismisses it, even before the rest arrive.
                if (!dataSnapshot.getChildren().iterator().hasNext()) progress.dismiss();
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                    database.getReference().child("register").child("buddy").child(postSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Ids without a name in register/buddy get no row. For the rest,
                            // gender, birthdate, education and detail must exist, or toString on a
                            // null value throws.
                            if(thisPass == pass && dataSnapshot.child("name").getValue() != null) {


                                BuddyListModel buddyModel;

                                Buddy buddy;
                                // Rating is the average: total rate divided by rating count
                                if (dataSnapshot.child("totalrate").getValue() != null && dataSnapshot.child("totalcount").getValue() != null && !dataSnapshot.child("totalrate").getValue().toString().equals("") && !dataSnapshot.child("totalcount").getValue().toString().equals("")) {

                                    // Example: totalrate 9 and totalcount 2 give 9.0f / 2 = 4.5,
                                    // stored as "4.5". Because the division is done in float, a
                                    // totalcount of 0 gives Infinity, or NaN when totalrate is
                                    // also 0.
                                    buddy = new Buddy(dataSnapshot.getKey(), dataSnapshot.child("name").getValue().toString(), dataSnapshot.child("gender").getValue().toString(), dataSnapshot.child("birthdate").getValue().toString(),
                                            dataSnapshot.child("education").getValue().toString(), dataSnapshot.child("detail").getValue().toString(), String.valueOf(Float.parseFloat(dataSnapshot.child("totalrate").getValue().toString()) / Integer.parseInt(dataSnapshot.child("totalcount").getValue().toString())));

                                    buddyModel = new BuddyListModel(dataSnapshot.getKey(), dataSnapshot.child("name").getValue().toString(), dataSnapshot.child("detail").getValue().toString(), String.valueOf(Float.parseFloat(dataSnapshot.child("totalrate").getValue().toString()) / Integer.parseInt(dataSnapshot.child("totalcount").getValue().toString())), buddy);
                                    arrListBuddy.add(buddyModel);

                                } else {

                                    // Without both rating values, the rating string is empty for
                                    // both the Buddy and the row.
                                    buddy = new Buddy(dataSnapshot.getKey(), dataSnapshot.child("name").getValue().toString(), dataSnapshot.child("gender").getValue().toString(), dataSnapshot.child("birthdate").getValue().toString(),
                                            dataSnapshot.child("education").getValue().toString(), dataSnapshot.child("detail").getValue().toString(), "");

                                    buddyModel = new BuddyListModel(dataSnapshot.getKey(), dataSnapshot.child("name").getValue().toString(), dataSnapshot.child("detail").getValue().toString(), "", buddy);
                                    arrListBuddy.add(buddyModel);

                                }
                                adapterBuddy.notifyDataSetChanged();
                            }
                            // Runs for every lookup, skipped ones included, so the dialog closes
                            // as soon as any lookup returns.
                            progress.dismiss();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progress.dismiss();
                        }
                    });
                }
                // The click listener is set again on each firing. It reads arrListBuddy at tap
                // time, so positions follow the current rows, which are in the order the lookups
                // completed rather than topic order.
                buddyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                        Intent intent = new Intent(RecommendBuddyActivity.this, BuddyProfileActivity.class);
                        intent.putExtra("BUDDY_DATA", arrListBuddy.get(position).getBuddy());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progress.dismiss();
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops topic updates once the activity is destroyed; single-value lookups already in
        // flight are not removed.
        database.getReference().child("topic").child(topic).removeEventListener(topicListener);
    }
}
