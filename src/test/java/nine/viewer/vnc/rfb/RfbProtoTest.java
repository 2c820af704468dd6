/*
 * Plain JUnit tests of RfbProto against a local FakeRfbServer. They cover protocol versions 3.3,
 * 3.7 and 3.8, the None, VNC, Tight and DH logon security paths, and the key, pointer, pixel
 * format and clipboard messages. Each test uses the same call order: construct with host and port,
 * readVersionMsg, writeVersionMsg, negotiateSecurity, the matching authentication, then
 * writeClientInit and readServerInit. The server turns what it receives into text lines that the
 * test reads with next.
 */
package nine.viewer.vnc.rfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

import nine.viewer.FakeRfbServer;
import standin.DhLogonServer;

public class RfbProtoTest {

    /**
     * The preference is passed to negotiateSecurity, and the type it returns must equal the one
     * the server was built with.
     */
    private static RfbProto open(FakeRfbServer server, int pref) throws IOException {
        RfbProto rfb = new RfbProto("127.0.0.1", server.getPort());
        rfb.readVersionMsg();
        rfb.writeVersionMsg();
        assertEquals(server.security(), rfb.negotiateSecurity(pref));
        return rfb;
    }

    /**
     * ClientInit and ServerInit must both complete before any message is sent; the server always
     * reports a 1024 by 768 frame buffer.
     */
    private static void init(RfbProto rfb) throws IOException {
        rfb.writeClientInit();
        rfb.readServerInit();
        assertEquals(1024, rfb.framebufferWidth);
        assertEquals(768, rfb.framebufferHeight);
    }

    @Test
    public void noneHandshakeThenKeyAndPointerBytes() throws Exception {
        try (FakeRfbServer server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null)) {
            RfbProto rfb = open(server, 0);
            rfb.authenticateNone();
            init(rfb);
            // The three messages are read back in the order written, after the version, security
            // and shared lines from the handshake.
            rfb.writeKeyEvent(0xffe3, 0, true);
            rfb.writePointerEvent(512, 384, 0, 4);
            rfb.writeSetPixelFormat(32, 24, false, true, 255, 255, 255, 16, 8, 0, false);
            assertEquals("version RFB 003.008", server.next());
            assertEquals("security 1", server.next());
            assertEquals("shared 1", server.next());
            assertEquals("key down 0xffe3", server.next());
            assertEquals("pointer 4 at 512,384", server.next());
            assertEquals("pixelformat bpp 32", server.next());
            rfb.close();
        }
    }

    @Test
    public void vncPasswordAt37ThenCutTextBothWays() throws Exception {
        // Version 3.7 is used with the same VNC authentication as 3.8; the cut text includes é to
        // check that the non-ASCII character arrives intact.
        try (FakeRfbServer server = new FakeRfbServer("003.007", FakeRfbServer.VNC, "secret")) {
            RfbProto rfb = open(server, 0);
            rfb.authenticateVNC("secret");
            init(rfb);
            rfb.writeClientCutText("caf\u00e9");
            assertEquals("cut caf\u00e9", server.next("cut"));
            server.sendCutText("from pc");
            // Type 3 is ServerCutText in RFB, so readServerCutText must be called right after the
            // type is read.
            assertEquals(3, rfb.readServerMessageType());
            assertEquals("from pc", rfb.readServerCutText());
            rfb.close();
        }
    }

    @Test
    public void refusedPasswordThrowsWithTheReason() throws Exception {
        try (FakeRfbServer server = new FakeRfbServer("003.008", FakeRfbServer.VNC, "secret")) {
            RfbProto rfb = open(server, 0);
            try {
                // A wrong password raises an IOException whose message carries the server's reason
                // text.
                rfb.authenticateVNC("wrong");
                fail();
            } catch (IOException e) {
                assertEquals("VNC authentication failed: Authentication failure", e.getMessage());
            }
        }
    }

    @Test
    public void version33ServerNamesTheType() throws Exception {
        try (FakeRfbServer server = new FakeRfbServer("003.003", FakeRfbServer.VNC, "pw")) {
            // Under 3.3 the server names a single security type instead of offering a list, so
            // negotiation returns that type even with preference 1.
            RfbProto rfb = open(server, 1);
            rfb.authenticateVNC("pw");
            init(rfb);
            assertEquals("version RFB 003.003", server.next());
        }
    }

    @Test
    public void unusableSecurityTypesThrowNamingThem() throws Exception {
        // The server offers only type 5, which the client cannot use, so the exception message
        // lists what was offered.
        try (FakeRfbServer server = new FakeRfbServer("003.008", 5, null)) {
            RfbProto rfb = new RfbProto("127.0.0.1", server.getPort());
            rfb.readVersionMsg();
            rfb.writeVersionMsg();
            try {
                rfb.negotiateSecurity(1);
                fail();
            } catch (IOException e) {
                assertEquals("No supported security type; the server offers [5]", e.getMessage());
            }
        }
    }

    @Test
    public void tightHandshakeKeepsTheStreamInStep() throws Exception {
        try (FakeRfbServer server = new FakeRfbServer("003.008", FakeRfbServer.TIGHT, "tight")) {
            RfbProto rfb = open(server, 0);
            // The Tight path needs initCapabilities and setupTunneling before its own auth
            // negotiation, and then VNC auth; the later key event still arrives as a parsed line,
            // so the stream stayed in step.
            rfb.initCapabilities();
            rfb.setupTunneling();
            assertEquals(RfbProto.SEC_VNC, rfb.negotiateAuthenticationTight());
            rfb.authenticateVNC("tight");
            init(rfb);
            rfb.writeKeyEvent(0x61, 0, false);
            assertEquals("tunnel 0", server.next("tunnel"));
            assertEquals("auth 2", server.next());
            assertEquals("key up 0x61", server.next("key"));
        }
    }

    @Test
    public void dhLogonAgainstTheStandIn() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Port 0 lets the socket take a free port; the server writes its log into the captured
        // stream, runs on its own thread, and is closed in finally even when an assertion fails.
        DhLogonServer server = new DhLogonServer(0, "alice", "wonder", new PrintStream(log, true));
        new Thread(server).start();
        try {
            RfbProto rfb = logon(server.getPort(), "wonder");
            init(rfb);
            rfb.writeKeyEvent(0x62, 0, true);
            rfb.close();
            try {
                // A second logon with a wrong password fails with the server's reason.
                logon(server.getPort(), "wrong");
                fail();
            } catch (IOException e) {
                assertEquals("Logon failed: Wrong user name or password", e.getMessage());
            }
            // The log must show the logon for the configured user name followed by the key event
            // from the first session.
            assertTrue(log.toString(), log.toString().contains("logon: alice\nkey down 0x62\n"));
        } finally {
            server.close();
        }
    }

    private static RfbProto logon(int port, String password) throws IOException {
        RfbProto rfb = new RfbProto("127.0.0.1", port);
        rfb.readVersionMsg();
        rfb.writeVersionMsg();
        // Preference 1 yields DH logon against this server, and prepareDH must run before
        // authenticateDH.
        assertEquals(RfbProto.SEC_DH_LOGON, rfb.negotiateSecurity(1));
        rfb.prepareDH();
        rfb.authenticateDH("alice", password);
        return rfb;
    }
}
