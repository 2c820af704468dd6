/*
 * Sends pointer, key, clipboard and screen-update messages to the RFB server from one background
 * HandlerThread, so callers never block on the socket and messages go out in the order they are
 * posted. Init sets up the thread, protocol and screen size and centres the pointer; after Close
 * clears them, nothing more is posted. The pointer position is kept in screen pixels and read only
 * when each posted task runs. Pointer moves and clicks do nothing until SetPointerEnable(true) is
 * called.
 */
package nine.viewer.manager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

import nine.viewer.vnc.rfb.RfbProto;

public class InputManager {

	/**
	 * Button masks for RFB pointer events: bit 0 is left, bit 1 middle, bit 2 right, and bits 3
	 * and 4 are wheel up and down; 0 means no button is held.
	 */
	private static final int MOUSE_BUTTON_UP = 0;
	private static final int MOUSE_LEFT_DOWN = 1;
	private static final int MOUSE_MIDDLE_DOWN = (1 << 1);
	private static final int MOUSE_RIGHT_DOWN = (1 << 2);
	private static final int MOUSE_SCROLL_UP = (1 << 3);
	private static final int MOUSE_SCROLL_DOWN = (1 << 4);

	public static int ScreenWidth, ScreenHeight;

	private static RfbProto rfb;
	private static Handler handler;
	/**
	 * Created by Init at the screen centre, for example (512, 384) on a 1024 by 768 screen.
	 */
	private static PointF mouse;
	/**
	 * False by default. Scroll and the key calls ignore it.
	 */
	private static boolean pointerEnable;

	public static void Init(RfbProto proto, int width, int height) {
		// A new thread is started on every Init; Close quits its looper, which ends it.
		HandlerThread threadIn = new HandlerThread("InputThread");
		threadIn.start();
		handler = new Handler(threadIn.getLooper());

		rfb = proto;
		ScreenWidth = width;
		ScreenHeight = height;
		mouse = new PointF(width / 2f, height / 2f);
	}

	/**
	 * Runnables posted before Close are dropped with the looper; one that is running finds rfb
	 * null or a closed socket, so it writes nothing.
	 */
	public static void Close() {
		rfb = null;
		ScreenWidth = 0;
		ScreenHeight = 0;
		try {
			if (handler != null) {
				handler.getLooper().quit();
			}
		} catch (Exception ignored) { }
		// With handler null, later calls post nothing until Init runs again.
		handler = null;
	}

	public static boolean SetPointerEnable(boolean enable) {
		// Returns the value just set.
		pointerEnable = enable;
		return pointerEnable;
	}

	public static boolean IsPointerEnable() {
		return pointerEnable;
	}

	public static void SetMousePositionFromView(float x, float y) {
		if (mouse == null || !pointerEnable) return;

		float[] values = { x, y };
		Matrix matrix = new Matrix();
		// A new Matrix is the identity, so the point keeps the given coordinates.
		// TranslateMouse(0, 0) then only clamps them, so x = -5 becomes 0.
		matrix.mapPoints(values);
		mouse.x = values[0];
		mouse.y = values[1];
		TranslateMouse(0, 0);
	}

	public static void TranslateMouse(float dx, float dy) {
		if (mouse == null || !pointerEnable) return;

		// The delta is subtracted, so callers pass the finger movement reversed. The position is
		// clamped to the screen's pixels, 0 through the size less one.
		mouse.x -= dx;
		mouse.y -= dy;

		// horizontal
		if (mouse.x < 0) mouse.x = 0;
		else if (mouse.x > ScreenWidth - 1) mouse.x = ScreenWidth - 1;

		// vertical
		if (mouse.y < 0) mouse.y = 0;
		else if (mouse.y > ScreenHeight - 1) mouse.y = ScreenHeight - 1;
	}

	public static void Hover() {
		// Sends a no-button event at the current position, moving the remote pointer without
		// pressing anything.
		MouseEvent(MOUSE_BUTTON_UP);
	}

	public static void Drag() {
		// Sends left-down only; later Drag calls keep the button held at the new position until
		// Hover or a click sends the release.
		MouseEvent(MOUSE_LEFT_DOWN);
	}

	public static void Click() {
		MouseEvent(MOUSE_LEFT_DOWN);
		MouseEvent(MOUSE_BUTTON_UP);
	}

	public static void DoubleClick() {
		// Queues four events in a row: down, up, down, up.
		Click();
		Click();
	}

	public static void MiddleClick() {
		MouseEvent(MOUSE_MIDDLE_DOWN);
		MouseEvent(MOUSE_BUTTON_UP);
	}

	public static void RightClick() {
		MouseEvent(MOUSE_RIGHT_DOWN);
		MouseEvent(MOUSE_BUTTON_UP);
	}

	public static void Scroll(final boolean up) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike MouseEvent, this does not check pointerEnable. It sends a no-button
					// event first, then one with the wheel bit set at the same spot.
					int dir = up ? MOUSE_SCROLL_UP : MOUSE_SCROLL_DOWN;
					try {
						RfbProto proto = rfb; // Close may clear rfb meanwhile
						if (proto != null) {
							proto.writePointerEvent((int)mouse.x, (int)mouse.y, 0, MOUSE_BUTTON_UP);
							proto.writePointerEvent((int)mouse.x, (int)mouse.y, 0, dir);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private static void MouseEvent(final int btn) {
		// Coordinates are read from mouse when the task runs, not when it is posted, so moves made
		// in between are included.
		if (!pointerEnable || handler == null) return;

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					RfbProto proto = rfb;
					if (proto != null)
						proto.writePointerEvent((int)mouse.x, (int)mouse.y, 0, btn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void KeyTap(int value) {
		// Press and release are posted in that order on the same thread, so the server receives
		// them in order.
		KeyPress(value);
		KeyRelease(value);
	}

	public static void KeyPress(final int value) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						RfbProto proto = rfb;
						if (proto != null)
							proto.writeKeyEvent(value, 0, true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void KeyRelease(final int value) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						RfbProto proto = rfb;
						if (proto != null)
							proto.writeKeyEvent(value, 0, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Asks for a full screen update from the input thread, for a session whose update requests
	 * stopped while updates were off.
	 */
	public static void RequestScreenUpdate() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						RfbProto proto = rfb;
						if (proto != null)
							proto.writeFramebufferUpdateRequest(0, 0, ScreenWidth, ScreenHeight, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void SendText(final String text) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						RfbProto proto = rfb;
						if (proto != null)
							proto.writeClientCutText(text);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

}
