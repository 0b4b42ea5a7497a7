/*
 * Runs three independent checks. DataStore must reload a stored token after its in-memory statics
 * are cleared, the library's RC4 output must match the stub server's reference cipher, and
 * TcpConnectionHelper must open one connection to the stub server and close it on stop.
 */
package com.norrotro.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.norrotro.network.tcp.DataStore;
import com.norrotro.network.tcp.TcpConnectionHelper;
import com.norrotro.network.tcp.crypto.RC4;
import java.lang.reflect.Field;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.ReplacementServer;
import stubserver.ServerRule;

/** The library's stored values, their cipher and the connection helper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcpConnectionHelperTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    @Test
    public void dataStoreKeepsValuesAcrossReinit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
        DataStore.put("token", "t-42");
        // Clearing these two static fields by reflection drops the in-memory copy, so the second
        // init has to load the value from storage.
        for (String name : new String[] {"sContext", "sJSON"}) { // as in a new process
            Field field = DataStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DataStore.init(app);
        // getToken returns the "token" entry that DataStore.put wrote.
        assertEquals("t-42", new TcpConnectionHelper(app).getToken());
        DataStore.remove("token");
        assertNull(new TcpConnectionHelper(app).getToken());
    }

    @Test
    public void rc4IsTheStandardStream() {
        // The 28-character JSON repeated 200 times gives 5600 bytes, so the keystream is compared
        // far past its first bytes.
        byte[] text = "{\"token\":\"t-42\",\"status\":[]}".repeat(200).getBytes();
        // Both sides start from a fresh cipher state, so equal output means the same keystream.
        assertArrayEquals(ReplacementServer.rc4().update(text), RC4.getInstance().encrypt(text));
    }

    @Test
    public void helperStartsAndStopsTheConnection() throws Exception {
        // The constants are set before the helper is built, so the helper dials the stub server.
        Constants.SERVER_ADDR = "api.service.example";
        Constants.SERVER_PORT = 8090;
        TcpConnectionHelper helper = new TcpConnectionHelper(RuntimeEnvironment.getApplication());
        helper.start(0, null, Constants.ACTION_START, Constants.ACTION_TOKEN, helper.getVersion());
        // The server's connection count rises to 1 on start and returns to 0 after stop; waitFor
        // polls for up to about 10 s.
        TcpServiceTest.waitFor(() -> SERVER.server.connections() == 1);
        helper.stop();
        TcpServiceTest.waitFor(() -> SERVER.server.connections() == 0);
    }
}
