/*
 * Signs a map of header values and checks that the signature is a single line. It then validates
 * the signature against the same map, and against the map with one value changed, which must fail.
 */
package com.norrotro.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrotro.network.security.SignUtil;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A signed map validates; a changed one does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignUtilTest {

    @Test
    public void signThenValidate() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("userId", "7");
        headers.put("timestamp", "1700000000000");
        headers.put("channel", "c1000");
        String sign = SignUtil.sign(headers);
        assertFalse(sign.contains("\n"));
        // The map validated here also holds the sign entry itself, and validate still accepts it.
        headers.put("sign", sign);
        assertTrue(SignUtil.validate(sign, headers));

        // Changing one value is enough to make validation fail.
        headers.put("userId", "8");
        assertFalse(SignUtil.validate(sign, headers));
    }
}
