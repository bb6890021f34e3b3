/*
 * Shows three coin packages (7, 14 and 30 coins), and confirming one in its dialog calls
 * sendEmailandDatabase and then opens LoadMidtransActivity with the coin count in the COIN extra.
 * onCreate first starts a one-time read of the user's register/user record to fill userEmail,
 * userName and userPhone, which the background mail task later puts into its message body.
 * sendEmailandDatabase stores method and coin in fields before starting MyAsyncClass, so the task
 * reads them from the activity rather than from parameters. It then writes a purchase record under
 * purchase_coin, keyed by the current time.
 */
package com.synodor.android.Page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synodor.android.Other.GMailSender;
import com.synodor.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import devsupport.ai.midtemo.MidtransListener;
import devsupport.ai.midtemo.Pay;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCoinActivity extends AppCompatActivity{

    private RelativeLayout layoutBuy7, layoutBuy14, layoutBuy30;
    private FirebaseAuth firebase;
    private FirebaseUser user;
    private FirebaseDatabase database;
    /**
     * Filled by the register/user read in onCreate; until that callback runs, userEmail is the
     * empty string and userName and userPhone are null, and those values go into the email if a
     * purchase is confirmed first.
     */
    private String userEmail, userName, userPhone;
    /**
     * Set by sendEmailandDatabase just before MyAsyncClass runs; the task reads these fields, so a
     * second purchase started before the first mail is built would replace them.
     */
    private String method, coin;
    private GMailSender sender;
    MidtransListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_coin);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Buy CONVO Coins");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        firebase = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // The activity needs a signed-in user: with none, getCurrentUser returns null and the
        // getUid call below throws.
        user = firebase.getCurrentUser();
        layoutBuy7 = findViewById(R.id.coin7);
        layoutBuy14 = findViewById(R.id.coin14);
        layoutBuy30 = findViewById(R.id.coin30);

        userEmail = "";
        database.getReference().child("register").child("user").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The email, name and phone children must all exist, since getValue returns null
                // for a missing child and toString on it throws.
                userEmail = dataSnapshot.child("email").getValue().toString();
                userName = dataSnapshot.child("name").getValue().toString();
                userPhone = dataSnapshot.child("phone").getValue().toString();

            }

            // A failed read leaves the three fields at their initial values.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        layoutBuy7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChooseCoinActivity.this);
                // The price appears only in this text; the record and the COIN extra carry just
                // the coin count.
                dialog.setMessage("Are you sure you want to buy 7 coins for Rp. 399.999 ?")
                        .setCancelable(true)
                        .setPositiveButton("Yeap!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The mail and the purchase entry with status false are started
                                // before the payment screen opens, so they exist whatever happens
                                // there.
                                sendEmailandDatabase("midtrans","7");
                                Intent intent = new Intent(ChooseCoinActivity.this,LoadMidtransActivity.class);
                                intent.putExtra("COIN","7");
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog show = dialog.create();
                show.show();
            }
        });

        layoutBuy14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChooseCoinActivity.this);
                dialog.setMessage("Are you sure you want to buy 14 coins for Rp. 719.999 ?")
                        .setCancelable(true)
                        .setPositiveButton("Yeap!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Same flow as the 7-coin package, with 14 as both the stored
                                // amount and the COIN extra.
                                sendEmailandDatabase("midtrans","14");
                                Intent intent = new Intent(ChooseCoinActivity.this,LoadMidtransActivity.class);
                                intent.putExtra("COIN","14");
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog show = dialog.create();
                show.show();
            }
        });

        layoutBuy30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChooseCoinActivity.this);
                dialog.setMessage("Are you sure you want to buy 30 coins for Rp. 1.249.999 ?")
                        .setCancelable(true)
                        .setPositiveButton("Yeap!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Same flow again, with 30 as the stored amount and the COIN
                                // extra.
                                sendEmailandDatabase("midtrans","30");
                                Intent intent = new Intent(ChooseCoinActivity.this,LoadMidtransActivity.class);
                                intent.putExtra("COIN","30");
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog show = dialog.create();
                show.show();
            }
        });
    }

    private void initListener() {


        listener = new MidtransListener() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(int statuscode, String message) {
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();

            }
        };
    }

    private void midpay(String email, String phone, String name, String amount){

        initListener();

        JSONObject requestBody = new JSONObject();

        try {

            requestBody.put("email",email);
            requestBody.put("name",name);
            requestBody.put("phone",phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Pay(ChooseCoinActivity.this, amount, requestBody, listener).init();

    }

    private void sendEmailandDatabase(String method, String coin) {

        // A new sender is built for each purchase and kept in a field so MyAsyncClass can reach
        // it.
        this.sender = new GMailSender("sender@mail.example", "PASSWORD_PLACEHOLDER");
        // Installs a thread policy on the calling thread that permits all operations.
        StrictMode.ThreadPolicy policy = new  StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            this.coin = coin;
            this.method = method;
            // execute runs doInBackground off the UI thread, so this method goes straight on to
            // the database writes below without waiting for the mail.
            new MyAsyncClass().execute();
        }  catch (Exception e) {
            Log.e("TESTING", e.toString());
        }

        // The millisecond timestamp is the key of one purchase entry, so two purchases in the same
        // millisecond would share one entry.
        long timestamp = System.currentTimeMillis();

        // Three separate setValue calls write amount (the coin count as a string), method and
        // status false under purchase_coin/<uid>/<timestamp>, as separate writes rather than one
        // update.
        database.getReference().child("purchase_coin").child(user.getUid()).child(String.valueOf(timestamp)).child("amount").setValue(coin);
        database.getReference().child("purchase_coin").child(user.getUid()).child(String.valueOf(timestamp)).child("method").setValue(method);
        database.getReference().child("purchase_coin").child(user.getUid()).child(String.valueOf(timestamp)).child("status").setValue(false);

    }

    /**
     * Sends the purchase notification mail using the enclosing activity's sender, userName,
     * userEmail, method and coin fields as they stand when doInBackground runs.
     */
    class MyAsyncClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The body's fields are separated by carriage returns; a null userName appears as
                // the text null.
                sender.sendMail("Convo User Purchase Coin", "name : " + userName + "\r"
                        + "email : " + userEmail + "\r"
                        + "method : " + method + "\r"
                        + "coin : " + coin, "sender@mail.example", "recipient@mail.example");
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChooseCoinActivity.this, "Email sent, please check your email", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // A failed send is only logged, so the user sees no toast while the purchase entry
                // is still written.
                Log.e("TESTING", e.toString());
            }
            return null;
        }
    }
}
