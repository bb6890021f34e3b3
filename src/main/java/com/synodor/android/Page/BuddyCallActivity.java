/*
 * Lists the signed-in user's upcoming booked calls with buddies, lets the user start one inside
 * its time slot, and asks for a rating afterwards. onCreate attaches a persistent listener on
 * call/<uid>, walks its buddy, date and hour children, and looks up each buddy's name under
 * register/buddy and image URL in storage. Each call dated today or later becomes a row; a call
 * dated before today is deleted instead. Tapping a row checks the slot text under hour against the
 * clock, records the call in tempBuddy, tempDate and tempHour, and opens a message intent for
 * result. onActivityResult then reads the rate node for that call and, if it is empty, shows a
 * rating dialog whose send button stores the rating and updates the buddy's running totals.
 */
package com.synodor.android.Page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.synodor.android.Adapter.CallListAdapter;
import com.synodor.android.Model.CallListModel;
import com.synodor.android.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BuddyCallActivity extends AppCompatActivity {
    private FirebaseAuth firebase;
    private FirebaseDatabase database;
    private FirebaseUser user;
    private FirebaseStorage firebaseStorage;
    private StorageReference storageReference;
    private ListView callList;
    private ArrayList<CallListModel> arrListCall;
    private CallListAdapter adapterCall;
    private ProgressDialog progress;
    private ValueEventListener callListener;
    // Counts the firings of callListener; lookups left from an earlier firing add no row.
    private int pass;

    /**
     * Identify the call last launched from the list. They are set just before the message intent
     * starts, because onActivityResult, userRateBuddy and buddyAverageRate run later with no call
     * argument and build their database paths from these fields.
     */
    private String tempBuddy = "", tempDate = "", tempHour = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_call);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Schedule");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Not cancelable, so the screen stays blocked until the call listener's first onDataChange
        // or onCancelled dismisses it.
        progress = ProgressDialog.show(this, "Loading", "Checking your schedule... ", true);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        firebase = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // The screen needs a signed-in user: every database path below starts from this user's
        // uid, read once here.
        user = firebase.getCurrentUser();
        firebaseStorage = FirebaseStorage.getInstance();
        storageReference = firebaseStorage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/");

        callList = findViewById(R.id.listCall);
        arrListCall = new ArrayList<>();
        adapterCall = new CallListAdapter(BuddyCallActivity.this, arrListCall);
        callList.setAdapter(adapterCall);

        // A persistent listener fires again on every change under this user's call node, including
        // the removals made by removeFromCall, so the whole list is rebuilt each time. onDestroy
        // removes it.
        callListener = database.getReference().child("call").child(user.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first, and earlier firings' rows are dropped, so that repeated firings
                // don't duplicate entries.
                final int thisPass = ++pass;
                arrListCall.clear();
                adapterCall.notifyDataSetChanged();

                // The tree is call/<uid>/<buddyId>/<date>/<hour>, and one profile lookup is issued
                // per hour entry, so a buddy with three booked hours is read three times.
                for (final DataSnapshot buddy : dataSnapshot.getChildren()) {
                    for (final DataSnapshot date : buddy.getChildren()) {
                        for (final DataSnapshot hour : date.getChildren()) {
                            database.getReference().child("register").child("buddy").child(buddy.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot buddyDataSnapshot) {
                                    // A date of today (0) or later (-1) gets a row; a date before
                                    // today (1) is deleted, and that removal makes the outer
                                    // listener fire again with the pruned tree.
                                    if (checkIfDateAlreadyPast(date.getKey()) != 1) {
                                        // Rows are added as each download URL arrives, so the list
                                        // order follows completion order of these requests, not
                                        // the order of the database children.
                                        storageReference.child("images/" + buddy.getKey()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(final Uri uri) {
                                                if (thisPass != pass) return;
                                                CallListModel callListModel = new CallListModel(
                                                        buddy.getKey(), uri, buddyDataSnapshot.child("name").getValue().toString(), date.getKey(), hour.getKey()
                                                );

                                                arrListCall.add(callListModel);
                                                adapterCall.notifyDataSetChanged();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                Log.e("TESTING", "" + exception );
                                            }
                                        });
                                    } else {
                                        if (checkIfDateAlreadyPast(date.getKey()) == 1) {
                                            removeFromCall(user.getUid(), buddy.getKey(), date.getKey(), hour.getKey());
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

                // Runs once the lookups are started, not when they finish; rows keep appearing
                // afterwards as each image URL arrives.
                progress.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progress.dismiss();
            }
        });

        callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BuddyCallActivity.this);
                // The item comes from the adapter, so it is the CallListModel built for this row,
                // carrying the buddy ID, date key and hour key.
                final CallListModel call = (CallListModel)callList.getItemAtPosition(position);
                builder.setMessage("Call buddy " + call.getBuddyName() + " now ?")
                        .setCancelable(false)
                        .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The whole hour node is read to find the slot text stored under
                                // this call's hour key.
                                database.getReference().child("hour").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // For a slot "09:00 - 10:00" on today's date, a tap at
                                        // 09:30 passes, while a tap at 08:59 or on another day
                                        // shows the toast instead.
                                        if (checkIfUserCanCall(call.getDate(), dataSnapshot.child(String.valueOf(call.getHour())).getValue().toString())) {
                                            // Recorded before the intent starts so the rating read
                                            // and write after return target this call's nodes.
                                            tempBuddy = call.getBuddyID(); tempDate = call.getDate(); tempHour = call.getHour();

                                            database.getReference().child("register").child("buddy").child(call.getBuddyID()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // The buddy's phone number comes from the profile
                                                    // node, and an smsto: URI with ACTION_SENDTO opens a
                                                    // conversation with that number.
                                                    Uri smsUri = Uri.parse("smsto:" + dataSnapshot.child("phone").getValue().toString());
                                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                                    // Restricts resolution to this single package, so no
                                                    // app chooser is shown.
                                                    sendIntent.setPackage("com.whatsapp");
                                                    // onActivityResult does not check this request code
                                                    // or the result code, so any return from this screen
                                                    // leads to the rating check.
                                                    startActivityForResult(sendIntent, 1);
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                        } else {
                                            Toast.makeText(BuddyCallActivity.this, "It's not time to call your buddy yet! Please check your schedule.", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed through a reference to the same call/<uid> path it was added on, so the listener
        // stops rebuilding the list once the activity is gone.
        database.getReference().child("call").child(user.getUid()).removeEventListener(callListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same path that userRateBuddy writes; a null value means this call has not been rated, so
        // the dialog keeps appearing after each return until a rating is sent.
        database.getReference().child("rate").child(tempBuddy).child(user.getUid()).child(tempDate).child(tempHour).child("rate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    showDialog(BuddyCallActivity.this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Date is "dd-MM-yyyy"; returns 1 if before today, 0 if today, -1 if later
    private int checkIfDateAlreadyPast(String rawDate) {
        // Both dates come from the same Calendar with the time fields zeroed, so the comparison is
        // by calendar day only: yesterday's key gives 1, today's gives 0, tomorrow's gives -1.
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        Date currentDate = c1.getTime();

        String[] partAppointmentDate = rawDate.split("-");
        int day = Integer.parseInt(partAppointmentDate[0]);
        int month = Integer.parseInt(partAppointmentDate[1]);
        int year = Integer.parseInt(partAppointmentDate[2]);

        c1.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so the stored month is reduced by one.
        c1.set(Calendar.MONTH, month - 1);
        c1.set(Calendar.DATE, day);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        Date remindDate = c1.getTime();

        if (remindDate.before(currentDate))
            return 1;
        else if (remindDate.equals(currentDate))
            return 0;
        else
            return -1;
    }

    // Hour range is read as "HH:mm" at positions 0 and 8 (start and end of the slot)
    private boolean checkIfUserCanCall(String rawDate, String rawHour) {
        Calendar c1 = Calendar.getInstance();
        // getTime returns a separate Date, so reusing c1 below does not change this snapshot of
        // now.
        Date currentDate = c1.getTime();

        String[] partAppointmentDate = rawDate.split("-");
        int day = Integer.parseInt(partAppointmentDate[0]);
        int month = Integer.parseInt(partAppointmentDate[1]);
        int year = Integer.parseInt(partAppointmentDate[2]);

        c1.set(Calendar.YEAR, year);
        c1.set(Calendar.MONTH, month - 1);
        c1.set(Calendar.DATE, day);
        // Fixed positions are read: for "09:00 - 10:00", characters 0-1 give hour 9, 3-4 give
        // minute 0, 8-9 give end hour 10, 11-12 give end minute 0.
        c1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rawHour.substring(0, 2)));
        c1.set(Calendar.MINUTE, Integer.parseInt(rawHour.substring(3, 5)));
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        Date remindDateStart = c1.getTime();

        c1.set(Calendar.YEAR, year);
        c1.set(Calendar.MONTH, month - 1);
        c1.set(Calendar.DATE, day);
        c1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rawHour.substring(8, 10)));
        c1.set(Calendar.MINUTE, Integer.parseInt(rawHour.substring(11, 13)));
        // The end gets second 59 so the whole end minute still counts as inside the slot.
        c1.set(Calendar.SECOND, 59);
        c1.set(Calendar.MILLISECOND, 59);
        Date remindDateFinished = c1.getTime();

        // Both bounds are strict: now must be after the slot start and before the end built above.
        if (remindDateStart.before(currentDate) && remindDateFinished.after(currentDate))
            return true;
        else
            return false;
    }

    /**
     * Deletes one hour entry; the persistent call listener sees the change and rebuilds the list.
     */
    private void removeFromCall(String userID, String buddyID, String date, String hour) {
        database.getReference().child("call").child(userID).child(buddyID).child(date).child(hour).removeValue();
    }

    private void userRateBuddy(String userID, String rate) {
        // The rating is stored as the text of the float from the rating bar, for example "4.0",
        // under the same path onActivityResult checks.
        database.getReference().child("rate").child(tempBuddy).child(userID).child(tempDate).child(tempHour).child("rate").setValue(rate);
    }

    /**
     * Keeps a running sum and count on the buddy's profile: totalrate 8.0 and totalcount 2 with a
     * new rating "4.5" become 12.5 and 3.
     */
    private void buddyAverageRate(String rate) {
        database.getReference().child("register").child("buddy").child(tempBuddy).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both totals must be present and non-empty to be added to; otherwise both restart
                // from this single rating with a count of 1.
                if (dataSnapshot.child("totalrate").getValue() != null && dataSnapshot.child("totalcount").getValue() != null &&
                        !dataSnapshot.child("totalrate").getValue().toString().equals("") && !dataSnapshot.child("totalcount").getValue().toString().equals("")) {
                    float tempTotalRate = Float.parseFloat(dataSnapshot.child("totalrate").getValue().toString()) + Float.parseFloat(rate);
                    database.getReference().child("register").child("buddy").child(tempBuddy).child("totalrate").setValue(tempTotalRate);

                    int tempTotalCount = Integer.parseInt(dataSnapshot.child("totalcount").getValue().toString()) + 1;
                    database.getReference().child("register").child("buddy").child(tempBuddy).child("totalcount").setValue(tempTotalCount);
                } else {
                    database.getReference().child("register").child("buddy").child(tempBuddy).child("totalrate").setValue(Float.parseFloat(rate));
                    database.getReference().child("register").child("buddy").child(tempBuddy).child("totalcount").setValue(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Not cancelable, so only the two buttons close it; "later" writes nothing, so the dialog is
     * offered again on the next return without a stored rating.
     */
    public void showDialog(Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_dialog);

        final RatingBar ratingBar = dialog.findViewById(R.id.dialog_ratingbar);
        Button dialogButtonLater = dialog.findViewById(R.id.button_later);
        dialogButtonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dialogButtonSend = dialog.findViewById(R.id.button_send);
        dialogButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rating value feeds both the per-call record and the buddy's totals.
                userRateBuddy(user.getUid(), String.valueOf(ratingBar.getRating()));
                buddyAverageRate(String.valueOf(ratingBar.getRating()));
                dialog.dismiss();
            }
        });

        // The database callback that calls this can arrive after the activity has started
        // finishing, and showing a dialog then would attach it to a window that is going away.
        if(!isFinishing())
        {
            dialog.show();
        }
    }
}
