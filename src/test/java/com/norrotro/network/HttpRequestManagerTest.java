/*
 * Drives HttpRequestManager against the stub server started by the class rule, using a callback
 * that only records the parsed reply or the error. send builds the URL from BASE, issues the
 * request and then pumps the main looper until the callback fires, so every assertion reads a
 * finished result. The first test chains its calls: the SMS code the server recorded is read back
 * to register, the uid and uat returned by registration form the pub block that the later GET and
 * multipart calls carry, and the uploaded file is fetched back from its returned URL. The second
 * test checks that a 404 reaches onErrorResponse with its status code.
 */
package com.norrotro.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.norrotro.network.Interface.HttpCallBack;
import com.norrotro.network.Interface.HttpRequestManager;
import com.norrotro.network.Interface.ParamEntity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.ServerRule;

/** HTTP through HttpRequestManager: GET, form POST and multipart reach the server; errors reach the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestManagerTest {

    /**
     * One server serves every test in the class, because a ClassRule starts it once before them
     * and stops it after.
     */
    @ClassRule public static final ServerRule SERVER = new ServerRule();

    private static final String BASE = "https://api.rideapp.example:8080/";

    /**
     * Request entity where param holds the request's JSON body and pub holds the caller's uid and
     * token as JSON, or null for calls made before signing in.
     */
    public static class Req implements ParamEntity {
        public String param;
        public String pub;

        Req(String param, String pub) {
            this.param = param;
            this.pub = pub;
        }
    }

    /**
     * The added File field is what makes the same call a multipart upload in the test below.
     */
    public static class Upload extends Req {
        public File file;

        Upload(String param, String pub, File file) {
            super(param, pub);
            this.file = file;
        }
    }

    public static class Status {
        int code;
        String message;
    }

    /**
     * Class passed to send for parsing every reply: a status whose code is 0 on success, and a
     * free-form data object that the tests read with JsonObject accessors.
     */
    public static class Reply {
        Status status;
        JsonObject data;
    }

    /**
     * Callbacks arrive on the main looper, and send polls these two fields, so whichever is set
     * first ends its wait.
     */
    static class Result implements HttpCallBack<Reply> {
        Reply reply;
        VolleyError error;

        @Override
        public void onResponse(Reply response) {
            reply = response;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
        }
    }

    @Before
    public void init() {
        // Runs before each test, so each test starts from the same manager setup.
        HttpRequestManager.init(RuntimeEnvironment.getApplication(), "api.service.example", 8090);
    }

    /**
     * Returns once the callback fires, or after 200 rounds of idling the main looper and sleeping
     * 25 ms, which is about 5 s; on timeout both fields stay null and the caller's dereference
     * fails the test.
     */
    static Result send(String path, int method, ParamEntity entity) throws InterruptedException {
        Result result = new Result();
        assertNotNull(HttpRequestManager.send(BASE + path, method, entity, result, Reply.class));
        for (int i = 0; i < 200 && result.reply == null && result.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return result;
    }

    @Test
    public void getPostAndMultipartReachTheServer() throws Exception {
        String phone = "13900000001";
        Reply sms = send("code/send_sms", Request.Method.POST,
                new Req("{\"phoneNumber\":\"" + phone + "\",\"serviceType\":0}", null)).reply;
        assertEquals(0, sms.status.code);
        // The stub keeps the code it issued for each phone number, so the test reads the code from
        // there.
        String code = SERVER.server.smsCode(phone);
        assertNotNull(code);

        Reply signUp = send("user/register", Request.Method.POST, new Req("{\"phoneNumber\":\"" + phone
                + "\",\"smsCode\":\"" + code + "\",\"invitationCode\":\"\"}", null)).reply;
        // The server's message becomes the failure text, so a refusal shows why it happened.
        assertEquals(signUp.status.message, 0, signUp.status.code);
        int uid = signUp.data.getAsJsonObject("user").get("id").getAsInt();
        // Signed-in calls send this pub JSON, which is built from the uid and uat that register
        // returned.
        String pub = "{\"uid\":" + uid + ",\"uat\":\"" + signUp.data.get("uat").getAsString() + "\",\"vc\":4}";

        Reply profile = send("user/get_my_profile", Request.Method.GET, new Req("{\"myNull\":0}", pub)).reply;
        assertEquals(phone, profile.data.getAsJsonObject("user").get("phoneNumber").getAsString());

        File picture = File.createTempFile("photo", ".jpg");
        // The content includes a CR LF followed by two hyphens, the bytes that open a multipart
        // boundary line, and also values above 0x7f, so an exact round trip shows the body was
        // sent unaltered.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, '\r', '\n', '-', '-', (byte) 0xff, (byte) 0xd9};
        Files.write(picture.toPath(), bytes);
        Reply upload = send("user/upload_pic", Request.Method.POST,
                new Upload("{\"serviceType\":0}", pub, picture)).reply;
        assertEquals(upload.status.message, 0, upload.status.code);
        // Downloads the stored picture from the first returned URL and compares it byte for byte.
        try (InputStream in = new URL(upload.data.getAsJsonArray("pic_urls").get(0).getAsString()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void anHttpErrorReachesOnErrorResponse() throws Exception {
        Result result = send("no/such/path", Request.Method.GET, new Req("{}", null));
        assertNotNull(result.error);
        // networkResponse is set because the server did answer; the 404 comes from the unknown
        // path.
        assertEquals(404, result.error.networkResponse.statusCode);
    }
}
