package nine.viewer.vnc.rfb;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client side of RFB (RFC 6143) on one TCP socket: protocol 3.3, 3.7 and 3.8, security None,
 * VNC authentication, TightVNC's security extension (16) and the user/password logon under a
 * Diffie-Hellman key (-6). Multi-byte numbers are big-endian; every I/O method throws IOException.
 */
public class RfbProto {
	public static final int SEC_INVALID = 0, SEC_NONE = 1, SEC_VNC = 2, SEC_TIGHT = 16, SEC_DH_LOGON = -6;
	private static final int TUNNEL_NONE = 0;
	private static final int CAPABILITY_SIZE = 16; // code, vendor and name of a Tight capability

	public int framebufferWidth, framebufferHeight;

	private final Socket sock;
	private final DataInputStream is;
	private final OutputStream os;
	private int serverMajor, serverMinor, clientMinor;
	private int bytesPerPixel = 4; // as set by writeSetPixelFormat
	// set once Tight security is in force: ServerInit then carries the interaction capabilities
	private boolean tight;
	private BigInteger dhGenerator, dhModulus, dhServerKey;

	public RfbProto(String host, int port) throws IOException {
		sock = new Socket();
		sock.connect(new InetSocketAddress(host, port), 10000);
		sock.setTcpNoDelay(true);
		is = new DataInputStream(new BufferedInputStream(sock.getInputStream(), 16384));
		os = sock.getOutputStream();
	}

	//////////////////////////////////////////////// handshake //////////////////////////////////////

	public void readVersionMsg() throws IOException {
		byte[] b = new byte[12];
		is.readFully(b);
		String version = new String(b, StandardCharsets.US_ASCII);
		if (!version.matches("RFB \\d{3}\\.\\d{3}\n")) {
			throw new IOException("Not an RFB server: " + version.trim());
		}
		serverMajor = Integer.parseInt(version.substring(4, 7));
		serverMinor = Integer.parseInt(version.substring(8, 11));
		if (serverMajor < 3) {
			throw new IOException("RFB server version " + serverMajor + "." + serverMinor + " is not supported");
		}
	}

	/** Answers the highest version both sides speak: 3.3, 3.7 or 3.8. */
	public void writeVersionMsg() throws IOException {
		clientMinor = (serverMajor > 3 || serverMinor >= 8) ? 8 : (serverMinor == 7 ? 7 : 3);
		os.write(("RFB 003.00" + clientMinor + "\n").getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Returns the security type in force. With bit value 1 set in bitPref the user/password logon
	 * (-6) is taken when offered; otherwise Tight, then VNC authentication, then None.
	 */
	public int negotiateSecurity(int bitPref) throws IOException {
		if (clientMinor < 7) {
			// 3.3: the server names the type; 0xFFFFFFFA reads as -6, the logon
			int type = is.readInt();
			if (type == SEC_INVALID) throw new IOException("Connection failed: " + readReason());
			return type;
		}
		int count = is.readUnsignedByte();
		if (count == 0) throw new IOException("Connection failed: " + readReason());
		byte[] types = new byte[count];
		is.readFully(types);

		int chosen = SEC_INVALID;
		if ((bitPref & 1) != 0 && offers(types, SEC_DH_LOGON)) {
			chosen = SEC_DH_LOGON;
		} else {
			for (int type : new int[]{SEC_TIGHT, SEC_VNC, SEC_NONE}) {
				if (offers(types, type)) {
					chosen = type;
					break;
				}
			}
		}
		if (chosen == SEC_INVALID) {
			int[] offered = new int[count];
			for (int i = 0; i < count; i++) offered[i] = types[i] & 0xFF;
			throw new IOException("No supported security type; the server offers " + Arrays.toString(offered));
		}
		os.write(chosen); // the low byte: -6 goes out as 0xFA
		return chosen;
	}

	private static boolean offers(byte[] types, int type) {
		for (byte t : types) {
			if (t == (byte) type) return true;
		}
		return false;
	}

	/** Tight security is in force from here on. */
	public void initCapabilities() {
		tight = true;
	}

	/** Tight: reads the tunnel capabilities and, when there are any, answers "no tunnel". */
	public void setupTunneling() throws IOException {
		int count = is.readInt();
		if (count > 0) {
			is.readFully(new byte[count * CAPABILITY_SIZE]);
			writeInt(TUNNEL_NONE);
		}
	}

	/** Tight: picks None or VNC authentication from the server's list; an empty list means None. */
	public int negotiateAuthenticationTight() throws IOException {
		int count = is.readInt();
		if (count == 0) return SEC_NONE;
		int chosen = SEC_INVALID;
		int[] offered = new int[count];
		for (int i = 0; i < count; i++) {
			offered[i] = is.readInt();
			is.readFully(new byte[CAPABILITY_SIZE - 4]); // vendor and name
			if (chosen == SEC_INVALID && (offered[i] == SEC_NONE || offered[i] == SEC_VNC)) chosen = offered[i];
		}
		if (chosen == SEC_INVALID) {
			throw new IOException("No supported Tight authentication; the server offers " + Arrays.toString(offered));
		}
		writeInt(chosen);
		return chosen;
	}

	public void authenticateNone() throws IOException {
		// from 3.8 on the server answers None with a security result too
		if (clientMinor >= 8) readSecurityResult("Authentication");
	}

	/** DES challenge-response with the password's first 8 bytes as the key. */
	public void authenticateVNC(String pw) throws IOException {
		byte[] challenge = new byte[16];
		is.readFully(challenge);
		byte[] key = Arrays.copyOf(pw.getBytes(StandardCharsets.ISO_8859_1), 8);
		os.write(des(Cipher.ENCRYPT_MODE, "DES/ECB/NoPadding", key, null, challenge));
		readSecurityResult("VNC authentication");
	}

	/** The logon's Diffie-Hellman values: generator, modulus and the server's public key, 8 bytes each. */
	public void prepareDH() throws IOException {
		dhGenerator = readUnsigned64();
		dhModulus = readUnsigned64();
		dhServerKey = readUnsigned64();
	}

	/**
	 * Sends this side's public key, then the user name (256 bytes) and password (64 bytes), each
	 * DES-encrypted in CBC mode under the shared key, which is also the first chain value.
	 */
	public void authenticateDH(String user, String pw) throws IOException {
		BigInteger secret = new BigInteger(62, new SecureRandom()).add(BigInteger.ONE);
		os.write(toBytes8(dhGenerator.modPow(secret, dhModulus)));
		byte[] key = toBytes8(dhServerKey.modPow(secret, dhModulus));

		byte[] userBuf = new byte[256];
		byte[] passBuf = new byte[64];
		byte[] u = user.getBytes(StandardCharsets.UTF_8);
		byte[] p = pw.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(u, 0, userBuf, 0, Math.min(u.length, userBuf.length - 1));
		System.arraycopy(p, 0, passBuf, 0, Math.min(p.length, passBuf.length - 1));
		os.write(des(Cipher.ENCRYPT_MODE, "DES/CBC/NoPadding", key, key, userBuf));
		os.write(des(Cipher.ENCRYPT_MODE, "DES/CBC/NoPadding", key, key, passBuf));
		readSecurityResult("Logon");
	}

	private void readSecurityResult(String what) throws IOException {
		int result = is.readInt();
		if (result != 0) {
			// only 3.8 gives a reason
			String reason = clientMinor >= 8 ? readReason() : "";
			throw new IOException(what + " failed" + (reason.isEmpty() ? "" : ": " + reason));
		}
	}

	private String readReason() throws IOException {
		int length = is.readInt();
		if (length < 0 || length > 65536) throw new IOException("Bad reason length " + length);
		byte[] reason = new byte[length];
		is.readFully(reason);
		return new String(reason, StandardCharsets.UTF_8);
	}

	/**
	 * DES with each key byte's bits reversed, as VNC keys go; CBC takes iv as its first chain
	 * value. The two DH ends share this through the stand-in server in stubs/.
	 */
	public static byte[] des(int mode, String transformation, byte[] key, byte[] iv, byte[] data) throws IOException {
		byte[] vncKey = new byte[8];
		for (int i = 0; i < 8; i++) {
			vncKey[i] = (byte) (Integer.reverse(key[i] & 0xFF) >>> 24);
		}
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec spec = new SecretKeySpec(vncKey, "DES");
			if (iv == null) cipher.init(mode, spec);
			else cipher.init(mode, spec, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException("DES unavailable", e);
		}
	}

	private BigInteger readUnsigned64() throws IOException {
		byte[] b = new byte[8];
		is.readFully(b);
		return new BigInteger(1, b);
	}

	public static byte[] toBytes8(BigInteger value) {
		byte[] b = value.toByteArray();
		byte[] out = new byte[8];
		int n = Math.min(b.length, 8);
		System.arraycopy(b, b.length - n, out, 8 - n, n);
		return out;
	}

	//////////////////////////////////////////////// init ///////////////////////////////////////////

	/** Asks for a shared session, so other viewers stay connected. */
	public void writeClientInit() throws IOException {
		os.write(1);
	}

	/** Size, pixel format and name; after Tight security also the interaction capabilities. */
	public void readServerInit() throws IOException {
		framebufferWidth = is.readUnsignedShort();
		framebufferHeight = is.readUnsignedShort();
		is.readFully(new byte[16]); // pixel format: the client sets its own
		int nameLength = is.readInt();
		if (nameLength < 0 || nameLength > 65536) throw new IOException("Bad desktop name length " + nameLength);
		is.readFully(new byte[nameLength]);
		if (tight) {
			int serverMessages = is.readUnsignedShort();
			int clientMessages = is.readUnsignedShort();
			int encodings = is.readUnsignedShort();
			is.readUnsignedShort(); // padding
			is.readFully(new byte[(serverMessages + clientMessages + encodings) * CAPABILITY_SIZE]);
		}
	}

	/** greyScale has no place in the standard pixel format and is not sent. */
	public void writeSetPixelFormat(int bitsPerPixel, int depth, boolean bigEndian, boolean trueColour,
									int redMax, int greenMax, int blueMax, int redShift, int greenShift,
									int blueShift, boolean greyScale) throws IOException {
		bytesPerPixel = bitsPerPixel / 8;
		ByteBuffer b = ByteBuffer.allocate(20);
		b.put((byte) 0).put(new byte[3]);
		b.put((byte) bitsPerPixel).put((byte) depth).put((byte) (bigEndian ? 1 : 0)).put((byte) (trueColour ? 1 : 0));
		b.putShort((short) redMax).putShort((short) greenMax).putShort((short) blueMax);
		b.put((byte) redShift).put((byte) greenShift).put((byte) blueShift).put(new byte[3]);
		write(b);
	}

	//////////////////////////////////////////////// messages ///////////////////////////////////////

	public void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(10);
		b.put((byte) 3).put((byte) (incremental ? 1 : 0));
		b.putShort((short) x).putShort((short) y).putShort((short) w).putShort((short) h);
		write(b);
	}

	/** modifiers are not part of the RFB message; buttonMask bit 0 is left, 1 middle, 2 right, 3 and 4 the wheel. */
	public void writePointerEvent(int x, int y, int modifiers, int buttonMask) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(6);
		b.put((byte) 5).put((byte) buttonMask).putShort((short) x).putShort((short) y);
		write(b);
	}

	/** keysym is an X keysym; metaState is not part of the RFB message. */
	public void writeKeyEvent(int keysym, int metaState, boolean down) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(8);
		b.put((byte) 4).put((byte) (down ? 1 : 0)).putShort((short) 0).putInt(keysym);
		write(b);
	}

	/** Sets the PC's clipboard; RFB carries the text as Latin-1. */
	public void writeClientCutText(String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		ByteBuffer b = ByteBuffer.allocate(8 + bytes.length);
		b.put((byte) 6).put(new byte[3]).putInt(bytes.length).put(bytes);
		write(b);
	}

	public int readServerMessageType() throws IOException {
		return is.readUnsignedByte();
	}

	/**
	 * Reads past a FramebufferUpdate after its type byte. No SetEncodings is sent, so every
	 * rectangle comes in Raw encoding, in the pixel format this side set.
	 */
	public void readFramebufferUpdate() throws IOException {
		is.readUnsignedByte(); // padding
		int rects = is.readUnsignedShort();
		for (int i = 0; i < rects; i++) {
			is.readFully(new byte[4]); // x and y
			int w = is.readUnsignedShort();
			int h = is.readUnsignedShort();
			int encoding = is.readInt();
			if (encoding != 0) throw new IOException("Unexpected encoding " + encoding);
			byte[] row = new byte[w * bytesPerPixel];
			for (int y = 0; y < h; y++) is.readFully(row);
		}
	}

	public String readServerCutText() throws IOException {
		is.readFully(new byte[3]); // padding
		int length = is.readInt();
		if (length < 0) throw new IOException("Bad cut text length " + length);
		byte[] text = new byte[length];
		is.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	/** Messages leave whole, as the input thread and the session thread both write. */
	private synchronized void write(ByteBuffer b) throws IOException {
		os.write(b.array(), 0, b.position());
	}

	private void writeInt(int value) throws IOException {
		write(ByteBuffer.allocate(4).putInt(value));
	}

	public void close() {
		try {
			sock.close();
		} catch (IOException ignored) {
		}
	}
}
