/*
 * Shows the About Us screen with a toolbar whose back arrow closes the activity. It also holds a
 * payment helper: midpay builds a customer JSON object from email, name and phone and creates a
 * fresh result listener. It then hands both, with absoluteID, to the Pay class and calls init.
 * Success and failure messages from the payment appear as long toasts.
 */
package com.synodor.android.Page;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.synodor.android.R;

import devsupport.ai.midtemo.MidtransListener;
import devsupport.ai.midtemo.Pay;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends AppCompatActivity {

    MidtransListener listener;

    private void initListener(){
        listener = new MidtransListener() {
            @Override
            public void onSuccess(String successMessage) {
                Toast.makeText(getApplicationContext(), successMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        };
    }

    private void midpay(String email, String phone, String name, String absoluteID){
        // Called first so that the Pay instance below receives a listener; the field is replaced
        // on each call.
        initListener();
        JSONObject customer= new JSONObject();
        try {
            customer.put("email", email);
            customer.put("name", name);
            customer.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Pay pay = new Pay(AboutUsActivity.this, absoluteID, customer, listener);
        pay.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Set toolbar and back button
        Toolbar myToolbar = findViewById(R.id.toolbar_main);
        myToolbar.setTitle("About Us");

        setSupportActionBar(myToolbar);

        // The back arrow only finishes this activity; nothing is returned to the caller.
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
