/*
 * Runs an RFB server on a free loopback port for tests. An accept thread hands each client to its
 * own thread. That thread sends the version and negotiates security: a one-type list, the single
 * 4-byte type for 3.3 clients, or Tight's tunnel and auth capabilities. It then checks the VNC
 * authentication answer when needed, sends a 1024 by 768 ServerInit and turns each client message
 * into a text line in the messages queue. Tests read those lines with next. sendCutText and
 * sendUpdate write to the latest client's stream, which is set only after that client finishes the
 * handshake, so they belong after the test has seen it connect.
 */
package nine.viewer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small RFB server on 127.0.0.1 for the tests: it answers the handshake (security None, VNC
 * authentication or Tight) and records each client message as a line such as "key down 0x61",
 * "pointer 1 at 512,384" or "cut hello".
 */
public class FakeRfbServer implements AutoCloseable {
    /**
     * Security type numbers as written on the wire. TIGHT also decides whether the tunnel, auth
     * and interaction capability exchanges are sent.
     */
    public static final int NONE = 1, VNC = 2, TIGHT = 16;

    /**
     * Filled by the client threads and drained by next. A session ends with a closed line unless
     * it stops at a failed authentication.
     */
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final String version;
    private final int security;
    private final String password;
    /**
     * Output stream of the latest client to pass the handshake. It is volatile because a client
     * thread writes it and the test thread reads it.
     */
    private volatile DataOutputStream session;

    /** With TIGHT a password selects VNC authentication inside it; null means None. */
    public FakeRfbServer(String version, int security, String password) throws IOException {
        this.version = version;
        this.security = security;
        this.password = password;
        // Port 0 lets the system pick a free port, which getPort reads back, and the socket binds
        // only to the loopback address.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            // Closing the server socket makes accept throw, and this check then ends the loop.
            // Daemon status keeps the thread from holding the JVM open.
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public int security() {
        return security;
    }

    /** The next recorded line, or null after 5 seconds. */
    public String next() throws InterruptedException {
        return messages.poll(5, TimeUnit.SECONDS);
    }

    /** The next recorded line that starts with prefix, skipping others. */
    public String next(String prefix) throws InterruptedException {
        // Each poll waits up to 5 seconds, so this returns null once no line at all arrives in
        // that time. Lines that do not match are dropped from the queue for good.
        for (String m = next(); m != null; m = next()) {
            if (m.startsWith(prefix)) return m;
        }
        return null;
    }

    public void sendCutText(String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        // The lock keeps the bytes of messages sent from different threads from interleaving.
        synchronized (this) {
            session.write(new byte[]{3, 0, 0, 0});
            session.writeInt(b.length);
            session.write(b);
        }
    }

    /** A screen update of one raw rectangle, w by h pixels of 4 bytes each. */
    public void sendUpdate(int w, int h) throws IOException {
        synchronized (this) {
            session.write(new byte[]{0, 0, 0, 1, 0, 0, 0, 0});
            session.writeShort(w);
            session.writeShort(h);
            session.writeInt(0);
            // For example, a 2 by 1 update carries 8 pixel bytes after the header and encoding 0,
            // which is Raw.
            byte[] pixels = new byte[w * h * 4];
            java.util.Arrays.fill(pixels, (byte) 3); // a dark grey
            session.write(pixels);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket client) {
        // The try-with-resources closes the socket on every way out, including the return after a
        // failed authentication.
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write(("RFB " + version + "\n").getBytes(StandardCharsets.US_ASCII));
            byte[] clientVersion = new byte[12];
            in.readFully(clientVersion);
            // Trimming drops the trailing newline of the 12 bytes, so cv reads like RFB 003.008.
            String cv = new String(clientVersion, StandardCharsets.US_ASCII).trim();
            messages.add("version " + cv);
            boolean v38 = cv.equals("RFB 003.008");
            boolean v33 = cv.equals("RFB 003.003");
            // A 3.3 client gets the server's chosen type as one 4-byte value and sends no choice
            // back. Later versions get a list of one type and answer with the type they pick,
            // which is recorded.
            if (v33) {
                out.writeInt(security);
            } else {
                out.write(new byte[]{1, (byte) security});
                messages.add("security " + in.readUnsignedByte());
            }
            // vnc starts as plain VNC authentication; under Tight it is set again by whether a
            // password was given.
            boolean vnc = security == VNC;
            if (security == TIGHT) {
                out.writeInt(1); // one tunnel type: NOTUNNEL
                writeCapability(out, 0, "TGHT", "NOTUNNEL");
                messages.add("tunnel " + in.readInt());
                vnc = password != null;
                out.writeInt(1);
                // Code 2 with VNCAUTH_ or code 1 with NOAUTH__ is the only auth capability listed,
                // and the client's chosen code is recorded as auth.
                writeCapability(out, vnc ? 2 : 1, "STDV", vnc ? "VNCAUTH_" : "NOAUTH__");
                messages.add("auth " + in.readInt());
            }
            if (vnc) {
                byte[] challenge = new byte[16];
                // A fixed challenge of 3, 10, 17 and so on up to 108 lets the expected answer be
                // recomputed with vncEncrypt.
                for (int i = 0; i < 16; i++) challenge[i] = (byte) (i * 7 + 3);
                out.write(challenge);
                byte[] response = new byte[16];
                in.readFully(response);
                if (!java.util.Arrays.equals(response, vncEncrypt(password, challenge))) {
                    messages.add("auth failed");
                    // Result 1 rejects the client, and only a 3.8 client also gets a
                    // length-prefixed reason. The return then closes the socket without a closed
                    // line.
                    out.writeInt(1);
                    if (v38) {
                        byte[] reason = "Authentication failure".getBytes(StandardCharsets.US_ASCII);
                        out.writeInt(reason.length);
                        out.write(reason);
                    }
                    return;
                }
                out.writeInt(0);
            } else if (v38) {
                out.writeInt(0);
            }
            // The byte read is the client's shared flag. What follows is the ServerInit: the 1024
            // by 768 size, a 16-byte pixel format and the 4-byte name fake.
            messages.add("shared " + in.readUnsignedByte());
            out.writeShort(1024);
            out.writeShort(768);
            out.write(new byte[]{32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
            out.writeInt(4);
            out.write("fake".getBytes(StandardCharsets.US_ASCII));
            // Tight adds interaction capabilities: the counts 1, 1 and 2 are followed by two
            // padding bytes and 1 + 1 + 2 = 4 capability entries.
            if (security == TIGHT) {
                out.writeShort(1); // server message types
                out.writeShort(1); // client message types
                out.writeShort(2); // encodings
                out.writeShort(0);
                for (int i = 0; i < 4; i++) writeCapability(out, 100 + i, "TGHT", "CAPABIL" + i);
            }
            // The stream is published only now, so sendCutText and sendUpdate cannot write into
            // the middle of the handshake.
            session = out;
            // Reads until the client closes or sends an unknown type, and either exception ends as
            // a closed line.
            while (true) {
                record(in, in.readUnsignedByte());
            }
        } catch (Exception e) {
            messages.add("closed");
        }
    }

    private void record(DataInputStream in, int type) throws IOException {
        // Each case reads exactly its message's length. SetPixelFormat skips 3 padding bytes,
        // records the bits-per-pixel byte and skips the other 15 format bytes. An update request
        // has 9 bytes after its type.
        switch (type) {
            case 0: in.readFully(new byte[3]); messages.add("pixelformat bpp " + in.readUnsignedByte()); in.readFully(new byte[15]); break;
            case 3: in.readFully(new byte[9]); messages.add("update request"); break;
            case 4: {
                String down = in.readUnsignedByte() != 0 ? "down" : "up";
                // Two padding bytes sit between the down flag and the 4-byte keysym.
                in.readUnsignedShort();
                messages.add("key " + down + " 0x" + Integer.toHexString(in.readInt()));
            } break;
            case 5: {
                int mask = in.readUnsignedByte();
                messages.add("pointer " + mask + " at " + in.readUnsignedShort() + "," + in.readUnsignedShort());
            } break;
            case 6: {
                in.readFully(new byte[3]);
                // Client cut text is 3 padding bytes, a 4-byte length and that many Latin-1 bytes.
                byte[] text = new byte[in.readInt()];
                in.readFully(text);
                messages.add("cut " + new String(text, StandardCharsets.ISO_8859_1));
            } break;
            default: throw new IOException("unknown message " + type);
        }
    }

    /**
     * Each capability is 16 bytes: a 4-byte code, a 4-byte vendor and an 8-byte name, so every
     * name passed in has exactly 8 characters.
     */
    private static void writeCapability(DataOutputStream out, int code, String vendor, String name) throws IOException {
        out.writeInt(code);
        out.write(vendor.getBytes(StandardCharsets.US_ASCII));
        out.write(name.getBytes(StandardCharsets.US_ASCII));
    }

    /** VNC authentication's answer: DES with the password as key, each key byte's bits mirrored. */
    static byte[] vncEncrypt(String password, byte[] challenge) throws IOException {
        byte[] key = new byte[8];
        byte[] pw = password.getBytes(StandardCharsets.ISO_8859_1);
        // Only the first 8 password bytes are used, and a shorter password leaves the rest of the
        // key zero. Mirroring moves bit 0 to bit 7 and so on, turning 0x61 into 0x86.
        for (int i = 0; i < 8 && i < pw.length; i++) {
            int b = pw[i] & 0xFF, r = 0;
            for (int bit = 0; bit < 8; bit++) if ((b & (1 << bit)) != 0) r |= 0x80 >> bit;
            key[i] = (byte) r;
        }
        try {
            // ECB with no padding encrypts the 16-byte challenge as two independent 8-byte blocks.
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return des.doFinal(challenge);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
