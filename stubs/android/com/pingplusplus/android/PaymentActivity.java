// Stand-in for the Ping++ payment SDK's payment screen: it answers at once with pay_result
// "cancel" (unpaid) unless a test set the answer with Pingpp.setNextPayResult.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The charge extra is never read; Ping++ pays through the channel it names.
        String payResult = Pingpp.nextPayResult == null ? "cancel" : Pingpp.nextPayResult;
        Pingpp.nextPayResult = null;
        Intent result = new Intent();
        result.putExtra("pay_result", payResult);
        if (!"success".equals(payResult)) {
            result.putExtra("error_msg", "cancel".equals(payResult) ? "payment cancelled" : "payment failed");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
