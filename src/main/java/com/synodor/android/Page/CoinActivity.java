/*
 * Shows the signed-in user's coin balance and, when present, the coin expiry read once from
 * register/user/<uid>. The buy button and the coin image both open ChooseCoinActivity. The stored
 * expiry is a hyphen-separated day-month-year string, which dateConverter turns into readable text
 * using the month name from formatMonth.
 */
package com.synodor.android.Page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synodor.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CoinActivity extends AppCompatActivity {

    ImageView coinImage, imageOne, imageTwo, imageThree;

    TextView textUserCoin,textCoinExpired;
    Button buttonBuyCoin;
    private FirebaseAuth firebase;
    private FirebaseUser user;
    private FirebaseDatabase database;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);


        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("My CONVO Coins");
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
        user = firebase.getCurrentUser();

        textUserCoin = findViewById(R.id.user_coin);
        textCoinExpired = findViewById(R.id.coin_expired_date);
        coinImage = findViewById(R.id.coinImage);
        database.getReference().child("register").child("user").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The coin child must exist, or toString on the null value throws; expired is
                // optional, and the expiry view keeps its layout text when it is absent.
                textUserCoin.setText(dataSnapshot.child("coin").getValue().toString());
                if(dataSnapshot.child("expired").getValue()!=null) {
                    textCoinExpired.setText(dateConverter(dataSnapshot.child("expired").getValue().toString()));

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        buttonBuyCoin = findViewById(R.id.buttonBuyCoin);
        buttonBuyCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoinActivity.this, ChooseCoinActivity.class));
            }
        });
        coinImage = findViewById(R.id.coinImage);
        coinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoinActivity.this, ChooseCoinActivity.class));
            }
        });
    }

    // Turns a "d-M-y" date into "Expired : d MonthName y"
    public String dateConverter(String date) {
        // Input with fewer than three parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        String[] splitDate = date.split("-");
        // parseInt drops leading zeros, so a day part of 05 prints as 5.
        int day = Integer.parseInt(splitDate[0]);
        int month = Integer.parseInt(splitDate[1]);
        int year = Integer.parseInt(splitDate[2]);



        // For a month part of 3, formatMonth returns March in an English locale.
        return "Expired : " + day + " " + formatMonth(String.valueOf(month)) + " " + year ;
    }

    private String formatMonth(String intMonth){
        // The number is parsed with pattern MM and reformatted with MMMM, both in the default
        // locale; SimpleDateFormat is lenient by default, so 13 rolls over to January instead of
        // failing.
        SimpleDateFormat monthDate = new SimpleDateFormat("MM");
        SimpleDateFormat monthParse = new SimpleDateFormat("MMMM");
        try {
            return monthParse.format(monthDate.parse(intMonth));
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure yields an empty month name instead of an exception.
            return "";
        }
    }
}
