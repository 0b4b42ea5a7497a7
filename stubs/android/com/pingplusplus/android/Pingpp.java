// Stand-in for the Ping++ payment SDK (a billing service, not rebuilt): createPayment opens the
// stand-in PaymentActivity, which answers unpaid unless a test's own call set the next answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1001;

    static String nextPayResult;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** For tests only: the pay_result ("success", "fail", "cancel") of the next payment. */
    public static void setNextPayResult(String payResult) {
        nextPayResult = payResult;
    }
}
