/*
 * Runs one RFB client connection on its own thread. The constructor reads the host, port, label,
 * user name and password from a Bundle. run then connects, which covers the version handshake,
 * security negotiation and authentication. It then sets up the screen and reads server messages
 * until it is interrupted or close clears the protocol object. SessionListener callbacks report
 * progress, a missing password, failures, the desktop size and clipboard text. The volatile
 * enableScreenUpdate flag lets other threads turn framebuffer update requests on and off while the
 * read loop runs.
 */
package nine.viewer.vnc;

import android.os.Bundle;

import java.io.IOException;

import nine.viewer.manager.InputManager;
import nine.viewer.vnc.rfb.RfbProto;

// handle RFB framebuffer
public class Session extends Thread {
	private volatile boolean enableScreenUpdate = false;
	private String ip, pass, label, port, username;
	private SessionListener listener;
	private RfbProto rfb;
	private BitmapData bitmapData;

	public interface SessionListener {
		void onInterrupted(Exception e);
		void onKnowDesktopSize(int desktopWidth, int desktopHeight);
		void onConnecting(String msg);
		void onRequirePassword(String label);
		void onConnected(String connectionName);
		void onCopyText(String text);
	}

	public Session(SessionListener pListener, Bundle pcBundle) {
		listener = pListener;
		ip = pcBundle.getString("ip");
		pass = pcBundle.getString("pass");
		label = pcBundle.getString("label");
		port = pcBundle.getString("port");
		username = pcBundle.getString("username");

		// An empty or missing label falls back to the host, and an empty port falls back to the
		// standard VNC port 5900.
		if (label == null || label.length() == 0) {
			label = "" + ip;
		}

		if (port == null || port.length() == 0) {
			port = "5900";
		}
		String msg = "Connecting " + label + "\n["+ ip + ":" + port + "]";
		// This is called on the constructing thread, before the session thread starts.
		pListener.onConnecting(msg);
	}

	/**
	 * Resources are released in this order: the bitmap data, then the protocol connection, then
	 * InputManager. Setting rfb to null also ends the read loop in process.
	 */
	public void close(boolean interrupt) {
		if (interrupt) interrupt();
		if (bitmapData != null) {
			bitmapData.dispose();
			bitmapData = null;
		}
		if (rfb != null) {
			rfb.close();
			rfb = null;
		}
		InputManager.Close();
	}

///////////////////////////////////////////////////////////////////////////////////

	public void run() {
		super.run();
		try {
			if (connect()) {
				init();
				process();
			}
			else {
				// connect returns false only when the chosen scheme needs a password and none was
				// given.
				listener.onRequirePassword(label);
			}
		}
		catch (InterruptedException e) { // stop thread in run()
			e.printStackTrace();
			// The interrupt flag is set again so that code running later on this thread can still
			// see the stop.
			Thread.currentThread().interrupt();
		}
		catch (Exception e) {
			e.printStackTrace();
			
			close(false);
			// A stop caused by close(true) is not reported as a failure.
			if (!isInterrupted()) {
				listener.onInterrupted(e);
			}
			
		}
	}

	//////////////////////////////////////////////// commnunication //////////////////////////////////
	private boolean connect() throws Exception {
		rfb = new RfbProto(ip, Integer.parseInt(port));

		rfb.readVersionMsg();
		rfb.writeVersionMsg();

		int secType = 0;
		// a user name asks for user/password authentication
		if (username.length() > 0) { secType |= 1; }
		secType = rfb.negotiateSecurity(secType);
		int authType = 0;
 
		if (secType == RfbProto.SEC_TIGHT) {
			rfb.initCapabilities();
			rfb.setupTunneling();
			authType = rfb.negotiateAuthenticationTight();
		}
		else if (secType == RfbProto.SEC_DH_LOGON) { // Diffie-Hellman user/password
			rfb.prepareDH();
			// The value 17 routes this path to the Diffie-Hellman case of the switch below.
			authType = 17;
		}
		else {
			authType = secType;
		}

		switch (authType) {
			case RfbProto.SEC_NONE:
				rfb.authenticateNone();
				break;
			case RfbProto.SEC_VNC:
				// Credentials are never sent with an empty password; run asks the listener for one
				// instead.
				if (pass.equals("")) {
					return false;
				}
				rfb.authenticateVNC(pass);
				break;
			case 17: // Diffie-Hellman user/password
				if (pass.equals("")) {
					return false;
				}
				rfb.authenticateDH(username, pass);
				break;
			default:
				// This exception reaches run's catch, which closes the session and calls
				// onInterrupted.
				throw new Exception("Unknown authentication scheme " + authType);
		}
		return true;
	}

	///////////////////////////////////////////// init screen /////////////////////////////////////////////

	private void init() throws IOException, OutOfMemoryError {
		rfb.writeClientInit();
		// ServerInit fills in framebufferWidth and framebufferHeight, which are checked below.
		rfb.readServerInit();
		rfb.writeSetPixelFormat(32, 24, false, true, 255, 255, 255, 16, 8, 0, false);

		int w = rfb.framebufferWidth;
		int h = rfb.framebufferHeight;
		if (w <= 0 || h <= 0) {
			throw new IOException("Screen size error");
		}
		listener.onKnowDesktopSize(w, h);
		
		bitmapData = new BitmapData(w, h);

		// InputManager gets the connection and the screen size so that it can send input events.
		InputManager.Init(rfb, w, h);
	}

///////////////////////////////////////////// process screen updates /////////////////////////////////////////////

	private void process() throws Exception {
		// The first request is a full, non-incremental one. Because the flag starts false, it is
		// sent only if updates were enabled before this point.
		requestScreenUpdate(false);
		listener.onConnected(label);
		while (!isInterrupted() && rfb != null) { readServerMessage(); }
	}

	public void readServerMessage() throws Exception {
		int msg = rfb.readServerMessageType();
		switch (msg) {
			// Type 0 is a framebuffer update and type 3 is server cut text, as the RFB standard
			// defines them.
			case 0: {// updating screen ..
				// The update's rectangles are read past, as no screen is drawn. Each finished
				// update triggers the next incremental request, but only while updates are enabled.
				rfb.readFramebufferUpdate();
				if (enableScreenUpdate) {
					requestScreenUpdate(true);
				}
				break;
			}
			case 3: { // server cut text
				final String text = rfb.readServerCutText();
				listener.onCopyText(text);
				break;
			}
			default:
				break;
		}
	}

///// request new screen after remote side complete current update screen
	private void requestScreenUpdate(boolean incremental) throws IOException {// complete / incomplete
		// Each request covers the whole framebuffer. The isAlive check stops requests before the
		// thread has started or after it has ended.
		if (rfb != null && enableScreenUpdate && isAlive()) {
			rfb.writeFramebufferUpdateRequest(0, 0, rfb.framebufferWidth, rfb.framebufferHeight, incremental);
		}
	}

	public boolean isScreenUpdateEnable() {
		return enableScreenUpdate;
	}
	public void setEnableScreenUpdate(boolean enable) {
		// Requests stop while updates are off, so turning them on again asks for a full update.
		boolean resume = enable && !enableScreenUpdate;
		enableScreenUpdate = enable;
		if (resume) InputManager.RequestScreenUpdate();
	}
}
