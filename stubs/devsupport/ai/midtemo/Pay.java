/*
 * Stand-in for the Midtrans payment library, a billing service that is not rebuilt here: no
 * payment is ever made, so every payment answers unpaid through the listener's onFailure.
 */
package devsupport.ai.midtemo;

import android.content.Context;

import org.json.JSONObject;

public class Pay {
    private final String amount;
    private final MidtransListener listener;

    public Pay(Context context, String amount, JSONObject customer, MidtransListener listener) {
        this.amount = amount;
        this.listener = listener;
    }

    public void init() {
        listener.onFailure(402, "Payment of " + amount + " not made: no payment service in this build");
    }
}
