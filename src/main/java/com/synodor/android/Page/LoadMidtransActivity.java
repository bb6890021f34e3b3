/*
 * Sets no layout: it reads the signed-in user's record once, turns its email, name and phone into
 * a JSON customer object, and only then starts the Midtrans payment with the "COIN" extra. The
 * listener field is handed to Pay, so its toasts report the payment's result.
 */
package com.synodor.android.Page;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import devsupport.ai.midtemo.MidtransListener;
import devsupport.ai.midtemo.Pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for the "COIN" package through Midtrans as the signed-in user; the answer shows as a toast.
 */
public class LoadMidtransActivity extends AppCompatActivity {

    MidtransListener listener = new MidtransListener() {
        @Override
        public void onSuccess(String successMessage) {
            Toast.makeText(getApplicationContext(), successMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the database callback can use it; it is null when the extra is missing.
        final String coin = getIntent().getStringExtra("COIN");

        FirebaseDatabase.getInstance().getReference().child("register").child("user")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                JSONObject customer = new JSONObject();
                // A missing child yields null, and JSONObject.put with a null value removes the
                // key, so absent fields are simply left out of the customer object.
                try {
                    customer.put("email", dataSnapshot.child("email").getValue());
                    customer.put("name", dataSnapshot.child("name").getValue());
                    customer.put("phone", dataSnapshot.child("phone").getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payment starts inside the callback because the customer data exists only
                // after the read returns.
                new Pay(LoadMidtransActivity.this, coin, customer, listener).init();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
