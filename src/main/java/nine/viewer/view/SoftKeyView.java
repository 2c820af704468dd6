/*
 * A focusable view that the system treats as a text editor, so the soft keyboard can be shown over
 * it, and that turns its key events into keysym press and release calls. Volume keys go to a
 * VolumeKeyListener. Other keys are mapped through KeyManager, whose modifier state is shared with
 * this view: modifier keys only change that state, and each non-modifier release sends the keysym
 * release and then clears all held modifiers. The numpad flag is read only in
 * onCreateInputConnection, so it affects only input connections created after it is set.
 */
package nine.viewer.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import nine.viewer.hotkey.KeyManager;
import nine.viewer.manager.InputManager;
import nine.viewer.pointer.VolumeKeyListener;

public class SoftKeyView extends FrameLayout {
	private VolumeKeyListener mVolListener;
	private boolean mNumPad;

	public SoftKeyView(Context context) {
		super(context);
		init();
	}

	public SoftKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SoftKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Focus is needed so that requestFocus in showKeyboard succeeds and the keyboard can
		// connect to this view.
		setFocusable(true);
		setFocusableInTouchMode(true);

		setTypeNumpad(false);

		mVolListener = new VolumeKeyListener();
		setOnKeyListener(keyListener);
	}

	public boolean showKeyboard() {
		requestFocus();
		InputMethodManager imm = (InputMethodManager) 
			getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns the input method manager's answer, so false means the request to show the
		// keyboard was not taken.
		return imm.showSoftInput(SoftKeyView.this, InputMethodManager.SHOW_IMPLICIT, null);
	}
	
	public void setTypeNumpad(boolean enable)
	{
		mNumPad = enable;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Asks for no fullscreen extract editor, so the view stays visible while the keyboard is
		// up.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION;
		outAttrs.privateImeOptions = "nm|flagNoExtractUi";
		// Without the numpad flag, the input type keeps the value given to this method.
		if (mNumPad) {
			outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
		}
		return super.onCreateInputConnection(outAttrs);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean ret = false;
			if (mVolListener.isVolumeKey(keyCode))
			{
				ret = mVolListener.onKey(v, keyCode, event);
			}
			else
			{
				// VALUE_INVALID means the key has no mapping, so ret stays false and the event is
				// left for other handlers.
				int keysym = KeyManager.GetValue(keyCode);
				if (keysym != KeyManager.VALUE_INVALID)
				{
					// no fixed keysym: derive it from the typed character
					if(keysym == KeyManager.VALUE_EMPTY)
					{
						// A physical shift uses the event's own meta state. A shift held in
						// KeyManager forces META_SHIFT_ON, so 'a' becomes 'A'. Otherwise meta
						// state 0 gives the unshifted character.
						if (event.isShiftPressed()) {
							keysym = event.getUnicodeChar();
						}
						else {
							if (KeyManager.GetInstance().GetModifierStatus(KeyEvent.KEYCODE_SHIFT_LEFT)) {
								keysym = event.getUnicodeChar(KeyEvent.META_SHIFT_ON);
							}
							else {
								keysym = event.getUnicodeChar(0);
							}
						}
						// A zero character means the key types nothing, so the event is not
						// consumed.
						if (keysym == 0) {
							return ret;
						}
					}

					switch (event.getAction())
					{
					case KeyEvent.ACTION_DOWN:
					case KeyEvent.ACTION_MULTIPLE:
						if (KeyEvent.isModifierKey(keyCode)) {
							KeyManager.GetInstance().PressModifier(keyCode);
						} else {
							InputManager.KeyPress(keysym);
						}
						break;
					case KeyEvent.ACTION_UP:
						if (KeyEvent.isModifierKey(keyCode)) {
							KeyManager.GetInstance().ReleaseModifier(keyCode);
						} else {
							InputManager.KeyRelease(keysym);
							// Releasing the held modifiers after each non-modifier key makes them
							// last for one key only.
							KeyManager.GetInstance().ReleaseModifiers();
						}
						break;
					default:
						break;
					}
					// Every mapped key is consumed, including actions other than down, multiple
					// and up.
					ret = true;
				}
			}
			return ret;
		}
	};
}
