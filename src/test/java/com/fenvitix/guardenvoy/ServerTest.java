package com.fenvitix.guardenvoy;

import com.fenvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

/** A test of the app against the replacement server: a new server, and a new process of the app, for each test. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
