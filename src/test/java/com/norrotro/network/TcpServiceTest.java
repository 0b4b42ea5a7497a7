/*
 * Exercises the TCP side against the stub server. XkyTcpServiceManager.init broadcasts a start
 * that Robolectric records as a started TcpService, and the test then runs that service by hand. A
 * request sent with a listener gets the matching reply, pushes go to the default listener, and
 * requests sent without a listener or queued straight on TcpConnectionManager still reach the
 * server. Other tests check the legacy frame layout, that one Connection can connect twice and be
 * read both times, and that a running service reconnects when the server comes back; each test
 * sets SERVER_ADDR and SERVER_PORT itself because Constants is shared static state.
 */
package com.norrotro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.norrotro.network.Interface.ParamEntity;
import com.norrotro.network.Interface.TcpListener;
import com.norrotro.network.Interface.TcpRequest;
import com.norrotro.network.Interface.XkyTcpServiceManager;
import com.norrotro.network.tcp.Connection;
import com.norrotro.network.tcp.TcpConnectionManager;
import com.norrotro.network.tcp.TcpService;
import com.norrotro.network.tcp.crypto.RC4;
import com.norrotro.network.tcp.packet.Packet;
import com.norrotro.network.tcp.packet.RegisterRequestPacket;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import stubserver.ReplacementServer;
import stubserver.ServerRule;
import stubserver.User;

/** The TCP connection: started by init's broadcast; replies, pushes, listener-less requests; frames; reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcpServiceTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /**
     * Listener that keeps the command and UTF-8 body of the last packet it received; tests wait
     * for body to become non-null.
     */
    static class Received implements TcpListener {
        String body;
        int command;

        @Override
        public void OnTcpPacketReceived(Packet packet) {
            command = packet.getCommand();
            body = new String(packet.getResponseData(), StandardCharsets.UTF_8);
        }

        /**
         * Exceptions are ignored here, so a missing reply shows up as a waitFor timeout.
         */
        @Override
        public void OnException(Exception e, TcpRequest request) {
        }
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms each round, about 10 s in
     * all, and fails if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void requestsRepliesAndPushes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constants.SERVER_ADDR = "api.service.example";
        Constants.SERVER_PORT = 8090;
        // On the server, command 99 answers with an echo field that holds the request's word.
        SERVER.server.tcp(99, call -> ReplacementServer.data("echo", call.param.get("word").getAsString()));

        XkyTcpServiceManager.init(app);
        // Idling delivers init's broadcast, which asks for TcpService to start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the START broadcast starts TcpService", start);
        assertEquals(TcpService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records service starts, so the test creates and starts the service
        // itself.
        Robolectric.buildService(TcpService.class, start).create().startCommand(0, 1);

        User user = SERVER.server.logIn("13900000005");
        String pub = "{\"uid\":" + user.id + ",\"uat\":\"" + user.uat + "\"}";
        HttpRequestManagerTest.Req hello = new HttpRequestManagerTest.Req("{\"word\":\"hello\"}", pub);
        Received reply = new Received();
        // The reply to command 99 comes back to this listener.
        XkyTcpServiceManager.sendTcpRequest(app, 99, hello, reply);
        waitFor(() -> reply.body != null);
        assertEquals(99, reply.command);
        assertTrue(reply.body, reply.body.contains("\"echo\":\"hello\""));

        Received pushed = new Received();
        XkyTcpServiceManager.setDefaultTcpListener(pushed);
        // The assertTrue requires the server to accept the push; no request is waiting on command
        // 4, so it can only reach the default listener.
        assertTrue(SERVER.server.push(user.id, 4, ReplacementServer.data("content", "grabbed")));
        waitFor(() -> pushed.body != null);
        assertEquals(4, pushed.command);
        assertTrue(pushed.body.contains("grabbed"));

        // There is no listener here, so the only evidence is the server's log of what this user
        // sent.
        XkyTcpServiceManager.sendTcpRequest(app, 3, new HttpRequestManagerTest.Req("{\"word\":\"x\"}", pub));
        waitFor(() -> SERVER.server.received(user.id).stream().anyMatch(c -> c.command == 3));

        // Queues a prebuilt packet straight on the connection manager, bypassing
        // XkyTcpServiceManager.
        TcpConnectionManager.getInstance(app).addRequest(packet(5, pub));
        waitFor(() -> SERVER.server.received(user.id).stream().anyMatch(c -> c.command == 5));
    }

    static Packet packet(int command, String pub) throws Exception {
        ParamEntity entity = new HttpRequestManagerTest.Req("{\"word\":\"x\"}", pub);
        // Builds the body from the entity's fields through the same parser and converter the HTTP
        // side uses, passing false as map2Params' second argument.
        return new Packet(command, MapParamsConverter.map2Params(HTTPParamsParser.parse(entity), false).getBodyEntity());
    }

    @Test
    public void legacyPacketsGoOutAsRc4Json() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RegisterRequestPacket("device-1", 7, "2.1").write(new DataOutputStream(out), RC4.getInstance());
        byte[] frame = out.toByteArray();
        // The first 16 bytes are a header whose int at offset 12 holds the payload length; the
        // rest of the frame is the encrypted JSON.
        assertEquals(frame.length - 16, ByteBuffer.wrap(frame).getInt(12));
        // A fresh reference cipher decrypts only the payload, starting at offset 16.
        JSONObject json = new JSONObject(new String(ReplacementServer.rc4().update(frame, 16, frame.length - 16), StandardCharsets.UTF_8));
        assertEquals("2.1", json.getString("version"));
    }

    @Test
    public void reconnectsStartTheirOwnStreams() throws Exception {
        Constants.SERVER_ADDR = "api.service.example";
        Constants.SERVER_PORT = 8090;
        User user = SERVER.server.logIn("13900000006");
        Packet packet = packet(3, "{\"uid\":" + user.id + ",\"uat\":\"" + user.uat + "\"}");
        // Every constructor argument is null or 0, yet connect still reaches the stub server named
        // in Constants above.
        Connection conn = new Connection(null, 0, null, null, null);
        // Connecting a second time on the same object must start afresh for the server to read the
        // second packet; waiting for 2 received packets checks that both arrived.
        for (int i = 0; i < 2; i++) {
            assertTrue(conn.connect());
            conn.send(packet);
        }
        waitFor(() -> SERVER.server.received(user.id).size() == 2);
        conn.disconnect();
    }

    @Test
    public void serviceStartedAgainReconnectsAfterADrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constants.SERVER_ADDR = "api.service.example";
        Constants.SERVER_PORT = 8090;
        Intent start = new Intent(app, TcpService.class);
        // A first service run is destroyed at once, and its connection must close before the
        // second run starts.
        Robolectric.buildService(TcpService.class, start).create().startCommand(0, 1).destroy();
        waitFor(() -> SERVER.server.connections() == 0);
        ServiceController<TcpService> service = Robolectric.buildService(TcpService.class, start).create().startCommand(0, 1);
        waitFor(() -> SERVER.server.connections() > 0);
        // Stopping the server drops the live connection, and the new server is assigned to the
        // rule so the following checks see it.
        SERVER.server.stop();
        SERVER.server = ReplacementServer.start();
        waitFor(() -> {
            // A connectivity broadcast is sent on each poll, since the service is expected to
            // reconnect when told the network changed.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return SERVER.server.connections() > 0;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service closes its connection, so the connection does not outlive the
        // test.
        service.destroy();
    }
}
