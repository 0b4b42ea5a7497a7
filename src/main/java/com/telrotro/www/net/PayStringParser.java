/*
 * Reads a payment response by hand with org.json rather than Gson. The decoded text is logged,
 * then status.code and status.message are copied into a BaseHttpResponse.Status. The data.charge
 * object is kept as raw JSON text. Null bytes give null, and the charset defaults to UTF-8.
 */
package com.telrotro.www.net;

import android.util.Log;

import com.telrotro.www.model.BaseHttpResponse;
import com.telrotro.www.model.PayResponse;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStringParser {

    public static final String TAG = PayStringParser.class.getSimpleName();


    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * 将返回的字符串转化为相应的类对象
     */
    public static PayResponse parser(byte[] bytes) {
        return parser(bytes, DEFAULT_CHARSET);
    }


    /**
     * 将返回的字符串转化为相应的类对象
     */
    public static PayResponse parser(byte[] bytes, Charset charset) {
        String string;
        PayResponse result;
        if (bytes == null) {
            result = null;
        } else {
            string = new String(bytes, charset);
            Log.d(TAG, ">>>response:" + string);

            // The result is created before parsing, so a JSONException still returns this partly
            // filled object rather than null. For example, a body with status but no data comes
            // back with status set and data left unset.
            result = new PayResponse();
            JSONObject jo;
            try {
                jo = new JSONObject(string);
                if (jo != null) {
                    JSONObject jStatus = jo.getJSONObject("status");
                    if (jStatus!=null){
                        result.status = new BaseHttpResponse.Status();
                        result.status.code = jStatus.getInt("code");
                        result.status.message = jStatus.getString("message");
                    }
                    JSONObject jData = jo.getJSONObject("data");
                    if (jData!=null) {
                        result.data = new PayResponse.Data();
                        JSONObject jCharge = jData.getJSONObject("charge");
                        // charge is stored as a string, exactly as serialized by
                        // JSONObject.toString(), so callers must parse it themselves if they need
                        // its fields.
                        result.data.charge = jCharge.toString();
                    }
                }
            } catch (JSONException e) {
                // The failure is only printed; the caller cannot tell it apart from success except
                // by checking which fields are unset.
                e.printStackTrace();
            }
        }
        return result;
    }
}
