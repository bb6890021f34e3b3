/*
 * Stand-in for the Midtrans payment library's listener: see Pay.
 */
package devsupport.ai.midtemo;

public interface MidtransListener {
    void onSuccess(String successMessage);

    void onFailure(int errorCode, String errorMessage);
}
