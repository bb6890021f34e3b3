/*
 * Lists every buddy under register/buddy in the database and opens a profile screen for the tapped
 * one. onCreateView shows a blocking progress dialog, binds an adapter to arrListBuddy, and
 * attaches a live listener that rebuilds the list on each database change and dismisses the
 * dialog. The item click handler reads that same list by position. onDestroyView removes the
 * listener from the same path, so updates stop once the view is gone.
 */
package com.synodor.android.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synodor.android.Adapter.BuddyListAdapter;
import com.synodor.android.Database.Buddy;
import com.synodor.android.Model.BuddyListModel;
import com.synodor.android.Page.BuddyProfileActivity;
import com.synodor.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class BuddyFragment extends Fragment {

    /**
     * Made non-cancelable so the screen stays blocked until the listener reports data or a
     * cancellation.
     */
    private ProgressDialog progress;

    private FirebaseDatabase database;

    /**
     * Backing list shared by the adapter, the database callback that refills it and the click
     * handler that indexes it by position.
     */
    private ArrayList<BuddyListModel> arrListBuddy;
    private BuddyListAdapter adapterBuddy;
    private ListView buddyList;
    /**
     * Kept so onDestroyView can detach exactly this listener; it is assigned only in onCreateView.
     */
    private ValueEventListener buddyListener;

    public BuddyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.buddy_fragment, container, false);

        progress = ProgressDialog.show(v.getContext(), "Loading", "Checking buddy data...", true);

        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        database = FirebaseDatabase.getInstance();

        buddyList = v.findViewById(R.id.listViewBuddy);

        arrListBuddy = new ArrayList<>();
        adapterBuddy = new BuddyListAdapter(getActivity(), arrListBuddy);
        buddyList.setAdapter(adapterBuddy);

        // Getting buddy data from database
        buddyListener = database.getReference().child("register").child("buddy").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot holds the whole buddy node, so the list is cleared and rebuilt from
                // scratch on each change rather than merged.
                arrListBuddy.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Buddy buddy;
                    BuddyListModel buddyListModel;
                    // A buddy gets an average rating only when both totalrate and totalcount are
                    // non-empty; otherwise the rate string stays empty for both the Buddy and the
                    // list row.
                    if(!data.child("totalrate").getValue().toString().equals("") && !data.child("totalcount").getValue().toString().equals("")) {
                        // The average is totalrate parsed as a float divided by totalcount parsed
                        // as an int, so "9" and "2" give 4.5 and the string "4.5"; a count of "0"
                        // yields "Infinity", or "NaN" when the rate is also 0.
                        buddy = new Buddy(data.getKey(), data.child("name").getValue().toString(),
                                data.child("gender").getValue().toString(), data.child("birthdate").getValue().toString(),
                                data.child("education").getValue().toString(), data.child("detail").getValue().toString(),
                                String.valueOf(Float.parseFloat(data.child("totalrate").getValue().toString()) / Integer.parseInt(data.child("totalcount").getValue().toString())));

                        buddyListModel = new BuddyListModel(data.getKey(), data.child("name").getValue().toString(),
                                data.child("detail").getValue().toString(), String.valueOf(Float.parseFloat(data.child("totalrate").getValue().toString()) / Integer.parseInt(data.child("totalcount").getValue().toString())), buddy
                        );
                    } else {
                        buddy = new Buddy(data.getKey(), data.child("name").getValue().toString(),
                                data.child("gender").getValue().toString(), data.child("birthdate").getValue().toString(),
                                data.child("education").getValue().toString(), data.child("detail").getValue().toString(),
                                "");

                        buddyListModel = new BuddyListModel(data.getKey(), data.child("name").getValue().toString(),
                                data.child("detail").getValue().toString(), "", buddy
                        );
                    }
                    arrListBuddy.add(buddyListModel);
                    adapterBuddy.notifyDataSetChanged();
                }
                // Runs on every firing, including later live updates, not only on the first load.
                progress.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a database error the dialog closes and the list keeps its current rows, which
                // is none on the first load.
                progress.dismiss();
            }
        });

        buddyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(getActivity(), BuddyProfileActivity.class);
                // The position maps straight into arrListBuddy, the list the adapter was built on.
                BuddyListModel buddyListModel = arrListBuddy.get(position);
                // Only the full Buddy goes to the profile screen, under the key "BUDDY_DATA".
                mIntent.putExtra("BUDDY_DATA", buddyListModel.getBuddy());
                startActivity(mIntent);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same register/buddy reference the listener was added to; without this the
        // callback would keep firing after the view is gone.
        database.getReference().child("register").child("buddy").removeEventListener(buddyListener);
    }
}
