/*
 * Lists the signed-in user's history as one row per buddy, date and time slot, read from
 * history/<uid> with a persistent listener so the list is rebuilt on every change. A progress
 * dialog blocks the screen until the first result or a cancellation arrives. Slot keys are numeric
 * indexes into arrHour, which turns each one into a 20-minute time range. The listener is removed
 * in onDestroy so that it stops firing after the screen is gone.
 */
package com.synodor.android.Page;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.synodor.android.Adapter.HistoryListAdapter;
import com.synodor.android.Model.HistoryListModel;
import com.synodor.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {

    private ListView historyList;
    private ProgressDialog progress;
    private FirebaseAuth firebase;
    private FirebaseDatabase database;
    private FirebaseUser user;
    private HistoryListAdapter adapterHistory;
    private ArrayList<HistoryListModel> arrListHistory;
    private String[] arrHour;
    private ValueEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("History");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress = ProgressDialog.show(HistoryActivity.this, "Loading", "Checking your history", true);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        // Index n maps to the range starting n*30 minutes after midnight, so key 3 gives 01:30 -
        // 01:50. The table has 42 entries, so keys 0 to 41 are valid, and a larger or non-numeric
        // key throws in the lookup below.
        arrHour = new String[]{"00:00 - 00:20", "00:30 - 00:50", "01:00 - 01:20" , "01:30 - 01:50", "02:00 - 02:20", "02:30 - 02:50",
                "03:00 - 03:20" , "03:30 - 03:50", "04:00 - 04:20", "04:30 - 04:50",
                "05:00 - 05:20", "05:30 - 05:50", "06:00 - 06:20" , "06:30 - 06:50", "07:00 - 07:20", "07:30 - 07:50",
                "08:00 - 08:20", "08:30 - 08:50", "09:00 - 09:20" , "09:30 - 09:50", "10:00 - 10:20", "10:30 - 10:50",
                "11:00 - 11:20", "11:30 - 11:50", "12:00 - 12:20" , "12:30 - 12:50", "13:00 - 13:20", "13:30 - 13:50",
                "14:00 - 14:20", "14:30 - 14:50", "15:00 - 15:20" , "15:30 - 15:50", "16:00 - 16:20", "16:30 - 16:50",
                "17:00 - 17:20", "17:30 - 17:50", "18:00 - 18:20" , "18:30 - 18:50", "19:00 - 19:20", "19:30 - 19:50",
                "20:00 - 20:20", "20:30 - 20:50",};

        firebase = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        user = firebase.getCurrentUser();
        historyList = findViewById(R.id.listHistory);
        arrListHistory = new ArrayList<HistoryListModel>();
        adapterHistory = new HistoryListAdapter(HistoryActivity.this, arrListHistory);
        historyList.setAdapter(adapterHistory);

        // history/<user>/<buddy>/<date>/<hour slot index>
        historyListener = database.getReference().child("history").child(user.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each firing a full rebuild, so rows from earlier snapshots
                // are never duplicated.
                arrListHistory.clear();
                for (DataSnapshot historyDataSnapshot: dataSnapshot.getChildren()) {

                    for (DataSnapshot dateSnapshot : historyDataSnapshot.getChildren()) {

                        for (DataSnapshot hourSnapshot : dateSnapshot.getChildren()) {

                            HistoryListModel historyModel = new HistoryListModel();
                            historyModel.setIdBuddy(historyDataSnapshot.getKey());
                            historyModel.setDate(dateSnapshot.getKey());
                            // The slot key is parsed as an int and used directly as the arrHour
                            // index.
                            historyModel.setHour(arrHour[Integer.parseInt(hourSnapshot.getKey())]);

                            arrListHistory.add(historyModel);
                            adapterHistory.notifyDataSetChanged();
                        }
                    }
                }
                // Later firings call dismiss again on the already-closed dialog.
                progress.dismiss();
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
        // Removal uses the same path and listener object as registration, which stops further
        // onDataChange calls after the activity is destroyed.
        database.getReference().child("history").child(user.getUid()).removeEventListener(historyListener);
    }
}
