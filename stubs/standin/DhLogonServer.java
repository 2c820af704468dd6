/*
 * Stand-in RFB server (not part of the app): no server with the user/password Diffie-Hellman
 * logon (security type -6) can be had here, so this one offers only that logon at RFB 3.8 (or
 * names it as 0xFFFFFFFA to a 3.3 client), checks the user name and password it was started with,
 * then serves a minimal session: ServerInit, and one logged line for each key, pointer and
 * cut-text message it receives. It draws nothing.
 *
 * Run: java -cp target/classes standin.DhLogonServer PORT USER PASSWORD
 * (in the namespace of the app: ip netns exec nine java ...)
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import nine.viewer.vnc.rfb.RfbProto;

public class DhLogonServer implements Runnable {
    private static final int SEC_DH_LOGON = 0xFA; // -6 as one byte
    private final ServerSocket server;
    private final String user, password;
    private final PrintStream log;

    public DhLogonServer(int port, String user, String password, PrintStream log) throws IOException {
        this.server = new ServerSocket(port);
        this.user = user;
        this.password = password;
        this.log = log;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: DhLogonServer PORT USER PASSWORD");
            System.exit(2);
        }
        DhLogonServer server = new DhLogonServer(Integer.parseInt(args[0]), args[1], args[2], System.out);
        System.out.println("listening on port " + server.getPort());
        server.run();
    }

    /** Serves one client after another until the socket is closed. */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                serve(new DataInputStream(client.getInputStream()), new DataOutputStream(client.getOutputStream()));
            } catch (IOException e) {
                log.println("session ended: " + e);
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(DataInputStream in, DataOutputStream out) throws IOException {
        out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
        byte[] version = new byte[12];
        in.readFully(version);
        boolean v38 = new String(version, StandardCharsets.US_ASCII).startsWith("RFB 003.008");
        if (v38 || new String(version, StandardCharsets.US_ASCII).startsWith("RFB 003.007")) {
            out.write(new byte[]{1, (byte) SEC_DH_LOGON});
            int chosen = in.readUnsignedByte();
            if (chosen != SEC_DH_LOGON) {
                refuse(out, v38, "Only the user/password logon is offered");
                return;
            }
        } else {
            out.writeInt(-6);
        }

        SecureRandom random = new SecureRandom();
        BigInteger modulus = BigInteger.probablePrime(62, random);
        BigInteger generator = BigInteger.valueOf(5);
        BigInteger secret = new BigInteger(60, random).add(BigInteger.ONE);
        out.write(RfbProto.toBytes8(generator));
        out.write(RfbProto.toBytes8(modulus));
        out.write(RfbProto.toBytes8(generator.modPow(secret, modulus)));
        byte[] clientKey = new byte[8];
        in.readFully(clientKey);
        byte[] key = RfbProto.toBytes8(new BigInteger(1, clientKey).modPow(secret, modulus));

        byte[] userBuf = new byte[256];
        byte[] passBuf = new byte[64];
        in.readFully(userBuf);
        in.readFully(passBuf);
        String givenUser = cString(RfbProto.des(Cipher.DECRYPT_MODE, "DES/CBC/NoPadding", key, key, userBuf));
        String givenPass = cString(RfbProto.des(Cipher.DECRYPT_MODE, "DES/CBC/NoPadding", key, key, passBuf));
        if (!givenUser.equals(user) || !givenPass.equals(password)) {
            log.println("logon refused for " + givenUser);
            refuse(out, v38, "Wrong user name or password");
            return;
        }
        out.writeInt(0);
        log.println("logon: " + givenUser);

        // The ClientInit shared flag is read and ignored; run() serves one client at a time
        // anyway, so a second connection waits in accept until this session ends.
        in.readUnsignedByte(); // ClientInit
        out.writeShort(1024);
        out.writeShort(768);
        out.write(new byte[]{32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
        byte[] name = "dh-logon stand-in".getBytes(StandardCharsets.US_ASCII);
        out.writeInt(name.length);
        out.write(name);

        while (true) {
            int type = in.readUnsignedByte();
            switch (type) {
                // The requested pixel format is read into a throwaway buffer, where an RFB server
                // would adopt it; the format sent in ServerInit stays in force.
                case 0: in.readFully(new byte[19]); break; // SetPixelFormat
                // The encoding list is skipped: one padding byte, a count, then four bytes per
                // encoding; none is kept.
                case 2: in.readUnsignedByte(); in.readFully(new byte[4 * in.readUnsignedShort()]); break; // SetEncodings
                // The request is read and dropped, and no FramebufferUpdate is ever sent, where an
                // RFB server answers each request with one, so the client's screen stays blank.
                case 3: in.readFully(new byte[9]); break; // FramebufferUpdateRequest
                case 4: {
                    boolean down = in.readUnsignedByte() != 0;
                    in.readUnsignedShort();
                    log.println("key " + (down ? "down" : "up") + " 0x" + Integer.toHexString(in.readInt()));
                } break;
                case 5: {
                    int mask = in.readUnsignedByte();
                    log.println("pointer mask " + mask + " at " + in.readUnsignedShort() + "," + in.readUnsignedShort());
                } break;
                case 6: {
                    in.readFully(new byte[3]);
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    log.println("cut text " + new String(text, StandardCharsets.ISO_8859_1));
                } break;
                default:
                    throw new IOException("Unknown client message " + type);
            }
        }
    }

    private static void refuse(DataOutputStream out, boolean v38, String reason) throws IOException {
        out.writeInt(1);
        if (v38) {
            byte[] b = reason.getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        }
        out.flush();
    }

    private static String cString(byte[] b) {
        int end = 0;
        while (end < b.length && b[end] != 0) end++;
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }
}
