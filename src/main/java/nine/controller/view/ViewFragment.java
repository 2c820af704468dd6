/*
 * Builds the main screen's views once in onCreateView and keeps the touchpad and PC keyboard in
 * fields, tying them to app-wide state: the keyboard's visibility drives fullscreen mode, and
 * KeyManager's modifier changes reach the keyboard. Callers then use onConnected and
 * onDisconnected as a session starts and ends, which switch pointer input and the modifier set for
 * the remote OS, and onBackpress to let Back close the keyboard. onConnected and onDisconnected
 * use the fields without a null check, so onCreateView must have run first; isFullKeyShow does
 * check.
 */
package nine.controller.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import nine.controller.R;
import nine.material.Device;
import nine.viewer.hotkey.HotkeyDrawerFragment;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.hotkey.ModPref;
import nine.viewer.manager.ClipboardService;
import nine.viewer.manager.InputManager;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.PcPref;
import nine.viewer.pointer.HoverTouchListener;
import nine.viewer.settings.AppPref;
import nine.viewer.view.SoftKeyView;

/**
 * The main screen under the drawers: the touchpad (a SoftKeyView with a HoverTouchListener, which
 * also takes the phone keyboard's keys), the landscape PC keyboard and the buttons beside them.
 */
public class ViewFragment extends Fragment {
    /**
     * Holds focus for key input, and its window token is what onDisconnected uses to close the
     * phone keyboard.
     */
    private SoftKeyView softKey;
    private KeyboardView keyboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_view, container, false);

        softKey = (SoftKeyView) layout.findViewById(R.id.softKey);
        softKey.setOnTouchListener(new HoverTouchListener(getActivity()));
        // Focus goes here so that key input from the phone keyboard lands on this view.
        softKey.requestFocus();

        keyboard = (KeyboardView) layout.findViewById(R.id.keyboard);
        keyboard.setVisibilityChangeListener(new KeyboardView.KeyboardListener() {
            @Override
            public void onVisibilityChange(boolean show) {
                // Fullscreen is forced while the PC keyboard shows; when it hides, the window
                // falls back to the AppPref.Fullscreen setting.
                Device.Fullscreen(getActivity(), show || AppPref.Fullscreen);
            }
        });
        // Any modifier change reported through KeyManager is passed on to the PC keyboard view.
        KeyManager.GetInstance().setModifierListener(new KeyManager.ModifierListener() {
            @Override
            public void OnModifierChange() {
                keyboard.onModifierChange();
            }
        });

        layout.findViewById(R.id.btnKeyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PC keyboard shows only in landscape; in portrait the phone keyboard opens.
                if (!keyboard.show()) {
                    softKey.showKeyboard();
                }
            }
        });
        layout.findViewById(R.id.btnHotkeys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotkeyDrawerFragment.GetInstance().openDrawer();
            }
        });
        layout.findViewById(R.id.btnPaste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardService.SendText(getActivity(), true);
            }
        });
        layout.findViewById(R.id.btnMiddle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputManager.MiddleClick();
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings may have changed while another screen was on top.
        getView().findViewById(R.id.btnMiddle).setVisibility(AppPref.MiddleClick ? View.VISIBLE : View.GONE);
    }

    public void onConnected() {
        InputManager.SetPointerEnable(true);
        // Unlike SettingsActivity.LoadSettings, this passes an unknown OS on as it is rather than
        // replacing it with PcPref.DefaultOS.
        int os = VncFragment.GetOS();
        ModPref.SetModifierName(getActivity(), os);
        ModPref.SetModifierValue(getActivity(), os);
        // Runs after both ModPref calls, so the keyboard is told of the change only once the new
        // set is in place.
        keyboard.onModifierChange();
        // Background clipboard copying starts only when the BgCopy setting is on.
        if (PcPref.BgCopy) {
            ClipboardService.Start(getActivity());
        }
    }

    public void onDisconnected() {
        InputManager.SetPointerEnable(false);
        keyboard.hide();
        // Closes the phone keyboard as well, through the touchpad's window, because either
        // keyboard may be open when the session ends.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(softKey.getWindowToken(), 0);
    }

    /** Back first hides the PC keyboard; returns false when there was nothing to hide. */
    public boolean onBackpress() {
        if (isFullKeyShow()) {
            keyboard.hide();
            return true;
        }
        return false;
    }

    public boolean isFullKeyShow() {
        // The null check lets this run before onCreateView has set the field, in which case it
        // answers false.
        return keyboard != null && keyboard.getVisibility() == View.VISIBLE;
    }
}
