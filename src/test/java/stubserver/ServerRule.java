/*
 * A JUnit rule whose before() starts a ReplacementServer into the public server field and whose
 * after() stops it.
 */
package stubserver;

import org.junit.rules.ExternalResource;

/** Starts the replacement server before the tests and stops it after them. */
public class ServerRule extends ExternalResource {

    public ReplacementServer server;

    @Override
    protected void before() throws Throwable {
        server = ReplacementServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
