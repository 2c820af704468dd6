/*
 * On-screen PC keyboard that is shown only in landscape. It inflates its layout and binds every
 * button in btns to one shared click listener and one long-hold listener, with the button's index
 * stored as its tag to look up the parallel arrays keycodes and isUnicodes. A tap sends a remapped
 * key code or a Unicode character through InputManager, and character and edit keys are also
 * echoed into a preview EditText whose Send action passes its text on. Modifier state lives in
 * KeyManager, which this view toggles and then redraws from, while Caps Lock is kept locally.
 * Portrait hides the view; landscape shows it when RotateSwitch is set.
 */
package nine.controller.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import nine.controller.R;
import nine.material.OnLongHoldListener;
import nine.material.Utils;
import nine.material.vending.StorePref;
import nine.viewer.hotkey.BasicShortkey;
import nine.viewer.hotkey.HotkeyDrawerFragment;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.hotkey.ModPref;
import nine.viewer.manager.InputManager;
import nine.viewer.pointer.VolumeKeyListener;
import nine.viewer.settings.AppPref;

public class KeyboardView extends FrameLayout
{
    /**
     * Preview field: character and edit keys are echoed into it, and the soft keyboard's Send
     * action passes its text to InputManager.
     */
    private EditText txtEdit;
    /**
     * Local Caps Lock state, not kept in KeyManager; it starts off and is flipped only by
     * toggleCapsLock.
     */
    private boolean mCaplock;

    public KeyboardView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly below as this layout's single
        // child.
        View view = inflater.inflate(R.layout.view_keyboard, this, false);

        txtEdit = (EditText) view.findViewById(R.id.txtPreview);
        txtEdit.setOnEditorActionListener(actionListener);
        txtEdit.setOnKeyListener(new VolumeKeyListener());

        Button btnClear = (Button) view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEdit.getText().clear();
            }
        });

        view.findViewById(R.id.btnSpace).setSelected(true);
        addView(view);

        // Key setup needs KeyManager and app settings, so it is skipped in the layout editor
        // preview. The theme colours go first, so the modifier keys then show their state.
        if(!isInEditMode()){
            setKeys();
            setTheme();
            setModifierKeys();
            toggleVisibility();
        }
    }

    public void setAdBanner()
    {
        // Skipped in the layout editor; toggleVisibility calls this every time landscape applies.
        if(!isInEditMode()) {
            FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
            StorePref.SetAdBanner(adContainer);
        }
    }

    /**
     * Single listener told when show, hide or a switch to portrait changes the visibility; it may
     * be null, so every call is guarded.
     */
    private KeyboardListener listener;
    public interface KeyboardListener {
        void onVisibilityChange(boolean show);
    }

    public void setVisibilityChangeListener(KeyboardListener pListener) {
        listener=pListener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // txtEdit is null until init has inflated the layout, so visibility callbacks arriving
        // before that are ignored; once visible, the preview takes focus so typed and dispatched
        // keys land in it.
        if(txtEdit != null) {
            if(visibility == View.VISIBLE) {
                txtEdit.requestFocus();
            } else {
                txtEdit.clearFocus();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggleVisibility();
    }

    private void toggleVisibility()
    {
        // Runs from init and on each configuration change. Portrait always goes GONE without
        // animation and notifies the listener, even if already hidden; landscape attaches the ad
        // banner and shows the keyboard only when RotateSwitch is set, otherwise it leaves the
        // visibility as it was.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(portrait) {
            setVisibility(GONE);
            if(listener != null) listener.onVisibilityChange(false);
        }
        else {
            setAdBanner();
            if(AppPref.RotateSwitch) {
                show();
            }
        }
    }

    public boolean show()
    {
        // Returns whether the keyboard is visible after the call: true in landscape, whether it
        // was already visible or has just been made so, and false in portrait, where nothing
        // changes. The slide-up animation and the listener call happen only on an actual change
        // from hidden.
        boolean isShowing = false;
        boolean landscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        if(landscape) {
            if(getVisibility() == VISIBLE)
                isShowing = true;
            else {
                setVisibility(VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_show);
                startAnimation(anim);
                if(listener != null) listener.onVisibilityChange(true);
                isShowing = true;
            }
        }
        return isShowing;
    }

    public void hide()
    {
        // Any state other than GONE, INVISIBLE included, counts as shown; the slide-down animation
        // starts before the view goes GONE, and the listener is told only when something changed.
        if(!(getVisibility() == GONE))
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_hide);
            startAnimation(anim);

            setVisibility(GONE);
            if(listener != null) listener.onVisibilityChange(false);
        }
    }

    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
        {
            // Only IME_ACTION_SEND is handled; other actions return false so the editor's default
            // handling goes on. After the text is sent a Paste shortcut is issued and the preview
            // is emptied.
            boolean isDone = false;
            if(actionId == EditorInfo.IME_ACTION_SEND) { // Send action of the phone keyboard
                String query = txtEdit.getText().toString();
                InputManager.SendText("   "); // Three spaces are sent ahead of the text
                InputManager.SendText(query);
                BasicShortkey.Paste();
                txtEdit.getText().clear();
                isDone = true;
            }
            return isDone;
        }
    };

    OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The preview must hold focus so the key events dispatched into it below are inserted
            // there.
            if(!txtEdit.hasFocus()) {
                txtEdit.requestFocus();
            }

            // The tag is the button's index in btns, set by setKeys, and indexes the parallel
            // arrays keycodes and isUnicodes.
            int index = (int) v.getTag();
            int keycode = keycodes[index];
            switch (keycode) {

                // The Hotkey button carries KEYCODE_BREAK and opens the hotkey drawer, and the Fn
                // button carries KEYCODE_FUNCTION and hides this keyboard; neither is sent on.
                case KeyEvent.KEYCODE_BREAK:
                    HotkeyDrawerFragment.GetInstance().openDrawer();
                    break;

                case KeyEvent.KEYCODE_FUNCTION:
                    hide();
                    break;

                case KeyEvent.KEYCODE_CAPS_LOCK:
                    toggleCapsLock();
                    break;

                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_CTRL_LEFT:
                case KeyEvent.KEYCODE_META_LEFT:
                    // A tap toggles the modifier in KeyManager, while a long press holds it
                    // instead.
                    KeyManager.GetInstance().ToggleModifier(keycode);
                    break;

                case KeyEvent.KEYCODE_PICTSYMBOLS:
                    break;

                default:
                    // With Ctrl on, tapping C gives shiftOn false and metaKey 0, so nothing enters
                    // the preview, the unshifted c character is sent and Ctrl is released. With
                    // only Shift on, tapping A gives shiftOn true, so the preview gets an
                    // upper-case A and the same character is sent.
                    long eventTime = SystemClock.uptimeMillis();
                    boolean shiftOn = isShift(keycode);
                    int metaKey = shiftOn ? KeyEvent.META_SHIFT_ON : 0;

                    // Enter is neither a character key nor an edit key, so it never reaches the
                    // preview; it empties the preview instead and is then sent like any other key.
                    if(keycode == KeyEvent.KEYCODE_ENTER){
                        txtEdit.getText().clear();
                    }
                    KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keycode, 0, metaKey);

                    // The preview field only receives the key when no modifier other than Shift is active
                    boolean isMetaOn = KeyManager.GetInstance().IsModifierOn();
                    if(!isMetaOn || shiftOn) {
                        if (isUnicodes[index]) { //Use EditText namely native Android feature to translate Unicode
                            txtEdit.dispatchKeyEvent(event);
                        }
                        else if(isEditKey(keycode)) { // Arrows, space and backspace also edit the preview field
                            KeyEvent eventMeta = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
                            txtEdit.dispatchKeyEvent(eventMeta);
                        }
                    }

                    // Keys that KeyManager remaps are sent as that value; for all others the
                    // character the key yields under the current Shift state is sent.
                    int nKeycodeRemap = KeyManager.GetValue(keycode);
                    if(nKeycodeRemap == KeyManager.VALUE_EMPTY) { //Remap returns 0 if the key is a character
                        nKeycodeRemap = event.getUnicodeChar(metaKey);
                    }
                    InputManager.KeyTap(nKeycodeRemap);
                    KeyManager.GetInstance().ReleaseModifiers(); // Auto release single modifer to symbol keys
            }
        }
    };

    private OnLongHoldListener holdListener = new OnLongHoldListener() {
        @Override
        public boolean onLongClick(View v)
        {
            // Only Caps Lock and the modifiers return true. Break and Fn return false, which
            // leaves the long press unhandled so their tap action still runs when the finger
            // lifts; other keys defer to the base listener.
            boolean result = false;
            int index = (int) v.getTag();
            int keycode = keycodes[index];
            switch (keycode) {

                case KeyEvent.KEYCODE_BREAK:
                case KeyEvent.KEYCODE_FUNCTION:
                case KeyEvent.KEYCODE_PICTSYMBOLS:
                    break;

                case KeyEvent.KEYCODE_CAPS_LOCK:
                    toggleCapsLock();
                    result = true;
                    break;

                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_CTRL_LEFT:
                case KeyEvent.KEYCODE_META_LEFT:
                    KeyManager.GetInstance().HoldModifier(keycode);
                    result = true;
                    break;

                default:
                    result = super.onLongClick(v);
            }
            return result;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch passing through this layout is shown to holdListener before the children see
        // it, while the interception decision stays with FrameLayout, so the buttons still receive
        // their touches.
        holdListener.onInterceptTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Shift state changes the key labels, so after a modifier change both the modifier colours and
     * the character labels are redrawn.
     */
    public void onModifierChange()
    {
        setModifierKeys();
        setKeys();
    }

    public void setModifierKeys()
    {
        Button btnShift = (Button) findViewById(R.id.btnShift);
        setModifierKey(btnShift);

        Button btnCtrl = (Button) findViewById(R.id.btnCtrl);
        setModifierKey(btnCtrl);

        ImageButton btnMeta = (ImageButton) findViewById(R.id.btnMeta);
        setModifierKey(btnMeta);

        Button btnAlt= (Button) findViewById(R.id.btnAlt);
        setModifierKey(btnAlt);
    }

    /**
     * Toggled but not held gives the accent colour; held gives LightIcon and marks the button
     * selected; anything else gets the theme's default icon colour. For example, mod true with
     * hold true gives LightIcon, since the held branch is checked next. Meta is an ImageButton and
     * gets an icon and a tint, while the other keys get the modifier's name and a text colour.
     */
    private void setModifierKey(View btn)
    {
        boolean isDarkTheme = Utils.Resource.IsDarkTheme(getContext());
        int colorDisable = isDarkTheme ? R.color.LightIcon : R.color.DarkIcon;
        int colorDefault = Utils.Resource.GetColor(getContext(), colorDisable);
        int colorDOWN = Utils.Resource.GetColor(getContext(), R.color.ColorAccent);
        int colorHold = Utils.Resource.GetColor(getContext(), R.color.LightIcon);

        int index = (int) btn.getTag();
        int keycode = keycodes[index];
        boolean mod = KeyManager.GetInstance().GetModifierStatus(keycode);
        boolean hold = KeyManager.GetInstance().GetModifierHoldStatus(keycode);

        int color = mod && !hold ? colorDOWN : hold ? colorHold : colorDefault;
        if(btn instanceof ImageButton) {
            ((ImageButton)btn).setImageResource(ModPref.MetaIcon);
            ((ImageButton)btn).setColorFilter(color);
        } else {
            ((Button)btn).setText(ModPref.GetModifierName(keycode));
            ((Button)btn).setTextColor(color);
        }
        btn.setSelected(hold);
    }

    private void setTheme()
    {
        // Every key in btns gets the theme's default colour: LightIcon on a dark theme, DarkIcon
        // otherwise.
        boolean isDarkTheme = Utils.Resource.IsDarkTheme(getContext());
        int colorDisable = isDarkTheme ? R.color.LightIcon : R.color.DarkIcon;
        int colorDefault = Utils.Resource.GetColor(getContext(), colorDisable);

        for (int id: btns) {
            View btn = findViewById(id);
            if(btn instanceof ImageButton) {
                ((ImageButton)btn).setColorFilter(colorDefault);
            } else if(btn instanceof Button) {
                ((Button)btn).setTextColor(colorDefault);
            }
        }
    }

    private void toggleCapsLock()
    {
        // While on, Caps Lock shows LightIcon and the selected state; the character labels are
        // then rebuilt because letters change case.
        mCaplock = !mCaplock;
        boolean isDarkTheme = Utils.Resource.IsDarkTheme(getContext());
        int colorDisable = isDarkTheme ? R.color.LightIcon : R.color.DarkIcon;
        int colorDefault = Utils.Resource.GetColor(getContext(), colorDisable);
        int colorDOWN = Utils.Resource.GetColor(getContext(), R.color.LightIcon);
        Button btnCaps = (Button) findViewById(R.id.btnCaps);
        btnCaps.setTextColor(mCaplock ? colorDOWN : colorDefault);
        btnCaps.setSelected(mCaplock);
        setKeys();
    }

    private void setKeys()
    {
        View btn;
        // Binds each button to the shared listeners and stores its index as the tag, which clicks
        // and setModifierKey both read, so this must run first. Character keys are also labelled
        // with the character their keycode yields under the current Shift and Caps Lock state.
        for (int i=0; i<btns.length; i++) {
            btn = findViewById(btns[i]);
            btn.setOnLongClickListener(holdListener);
            btn.setOnClickListener(clickListener);
            btn.setTag(i);
            if(btn instanceof Button && isUnicodes[i]) {
                boolean shiftOn = isShift(keycodes[i]);
                int metaKey = shiftOn ? KeyEvent.META_SHIFT_ON : 0;

                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keycodes[i]);
                int unicode = event.getUnicodeChar(metaKey);
                char[] unicodeChar = Character.toChars(unicode);
                ((Button)btn).setText(String.valueOf(unicodeChar));
            }
        }
    }

    private boolean isEditKey(int keycode)
    {
        boolean isEdit = false;
        // Only the left and right arrows, Space and Backspace (KEYCODE_DEL) count; the up and down
        // arrows and forward delete are sent without touching the preview.
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DEL:
                isEdit = true;
                break;
        }
        return isEdit;
    }

    private boolean isShift(int keycode) { // Shift alone, or Caps Lock on a letter, but not both
        // Shift counts only while Ctrl, Meta and Alt are all off.
        boolean isShift = KeyManager.GetInstance().GetModifierStatus(KeyEvent.KEYCODE_SHIFT_LEFT)
                && !KeyManager.GetInstance().GetModifierStatus(KeyEvent.KEYCODE_CTRL_LEFT)
                && !KeyManager.GetInstance().GetModifierStatus(KeyEvent.KEYCODE_META_LEFT)
                && !KeyManager.GetInstance().GetModifierStatus(KeyEvent.KEYCODE_ALT_LEFT);

        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
        // Caps Lock affects only keys that produce a letter, so digits and symbols are not shifted
        // by it, and like Shift only while no modifier other than Shift is on.
        boolean isCaplock = mCaplock && Character.isLetter(event.getUnicodeChar())
                && (isShift || !KeyManager.GetInstance().IsModifierOn());

        // The result is the exclusive or of the two: Shift alone, or Caps Lock alone on a letter,
        // gives upper case, while both together give lower case; a digit with Caps Lock on and no
        // Shift stays unshifted.
        return ((isShift && !isCaplock) || (!isShift && isCaplock));
    }

    /**
     * btns, keycodes and isUnicodes are parallel and indexed alike, with 77 entries each in rows
     * of 14, 14, 14, 13, 12 and 10; adding or moving a key means changing all three at the same
     * index, or taps send the wrong code.
     */
    private final int[] btns= {
            R.id.btnEsc, R.id.btnF1, R.id.btnF2, R.id.btnF3, R.id.btnF4, R.id.btnF5, R.id.btnF6, R.id.btnF7, R.id.btnF8, R.id.btnF9, R.id.btnF10, R.id.btnF11, R.id.btnF12, R.id.btnDelete,
            R.id.btnGrave, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn0, R.id.btnMinus, R.id.btnEqual, R.id.btnBackspace,
            R.id.btnTab, R.id.btnQ, R.id.btnW, R.id.btnE, R.id.btnR, R.id.btnT, R.id.btnY, R.id.btnU, R.id.btnI, R.id.btnO, R.id.btnP, R.id.btnBraketL, R.id.btnBraketR, R.id.btnBackslash,
            R.id.btnCaps, R.id.btnA, R.id.btnS, R.id.btnD, R.id.btnF, R.id.btnG, R.id.btnH, R.id.btnJ, R.id.btnK, R.id.btnL, R.id.btnSemicolon, R.id.btnApostrophe, R.id.btnEnter,
            R.id.btnShift, R.id.btnZ, R.id.btnX, R.id.btnC, R.id.btnV, R.id.btnB, R.id.btnN, R.id.btnM, R.id.btnComma, R.id.btnPeriod, R.id.btnSlash, R.id.btnArrowUp,
            R.id.btnFn, R.id.btnCtrl, R.id.btnMeta, R.id.btnAlt, R.id.btnSpace, R.id.btnSysRq, R.id.btnHotkey, R.id.btnArrowLeft, R.id.btnArrowDown, R.id.btnArrowRight
    };

    /**
     * Keycode for each button in btns at the same index; for example btnHotkey pairs with
     * KEYCODE_BREAK and btnFn with KEYCODE_FUNCTION.
     */
    private final int[] keycodes = {
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6,
            KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10, KeyEvent.KEYCODE_F11, KeyEvent.KEYCODE_F12, KeyEvent.KEYCODE_FORWARD_DEL,

            KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_DEL,

            KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_U,
            KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_LEFT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET, KeyEvent.KEYCODE_BACKSLASH,

            KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_J,
            KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.KEYCODE_APOSTROPHE, KeyEvent.KEYCODE_ENTER,

            KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_M,
            KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_DPAD_UP,

            KeyEvent.KEYCODE_FUNCTION, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_SYSRQ, KeyEvent.KEYCODE_BREAK,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT
    };

    /**
     * True marks keys whose label and preview echo come from their Unicode character; Escape, the
     * function keys, Tab, Backspace, Enter, Space, the arrows and the modifiers are false.
     */
    private final boolean[] isUnicodes = {
            false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            true, true, true, true, true, true, true, true, true, true, true, true, true, false,
            false, true, true, true, true, true, true, true, true, true, true, true, true, true,
            false, true, true, true, true, true, true, true, true, true, true, true, false,
            false, true, true, true, true, true, true, true, true, true, true, false,
            false, false, false, false, false, false, false, false, false, false
    };
}
