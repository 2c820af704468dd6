/*
 * Mirrors the device clipboard to the remote desktop and lets other code set or send clipboard
 * text. While the service runs, its listener forwards each clipboard change through
 * InputManager.SendText. Text placed by SetText carries the "desktop" label, so the listener skips
 * it rather than echoing it back. The static instance, set between onCreate and onDestroy, lets
 * SetText and Stop work without a context, and Start and Stop control the service's lifetime.
 */
package nine.viewer.manager;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import nine.material.Device;
import nine.material.Utils;
import nine.viewer.hotkey.BasicShortkey;

@SuppressWarnings("deprecation")
public class ClipboardService extends Service {

    /**
     * Non-null only while the service exists; SetText falls back to it when no context is given.
     */
    private static ClipboardService instance;
    private static final String CLIP_LABEL = "desktop";

    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // Each change to the device clipboard is forwarded to the remote side as cut text,
            // without pasting, but for the remote side's own text that CopyText put there.
            ClipDescription clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClipDescription();
            if (clip == null || !TextUtils.equals(CLIP_LABEL, clip.getLabel()))
                SendText(ClipboardService.this, false);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service runs only through Start.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipboardListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;

        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // The listener is removed on destroy, so no change is forwarded after Stop.
        clipboard.removePrimaryClipChangedListener(clipboardListener);
    }

    public static void SetText(Context context, final String text) {
        // With neither a context nor a running service, the text is dropped.
        if (context == null) context = instance;
        CopyText(context, text);
    }

    private static void CopyText(final Context context, final String text) {
        if (context == null || text == null) return;

        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(CLIPBOARD_SERVICE);
        // The "desktop" label marks this clip so the change listener does not send it back.
        ClipData clip = ClipData.newPlainText(CLIP_LABEL, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * paste true means a user-driven paste: failures show a toast, and after the text goes out the
     * paste shortcut is sent.
     */
    public static void SendText(Context context, boolean paste) {
        if (context == null) return;

        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            if (paste) Utils.ToastMsg(context, "Clipboard is empty");
            // An empty clipboard still sends three spaces as cut text.
            InputManager.SendText("   ");
        } else {
            // Only the first item is used. Plain text is tried first, then HTML text on Jelly Bean
            // and later, then a URI turned into text by coerceToText.
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

            CharSequence pasteData = item.getText();
            if (pasteData == null && Device.IsAbove(Build.VERSION_CODES.JELLY_BEAN))
                pasteData = item.getHtmlText();

            if (pasteData == null) {
                Uri pasteUri = item.getUri();
                if (pasteUri != null)
                    pasteData = item.coerceToText(context);
            }

            if (pasteData == null) {
                if (paste) Utils.ToastMsg(context, "Clipboard contains an invalid data type");
            } else {
                // Both strings are queued in order on the input thread, the spaces first and the
                // real text second.
                InputManager.SendText("   ");
                InputManager.SendText(pasteData.toString());
                if (paste) BasicShortkey.Paste();
            }
        }
    }

    public static void Start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ClipboardService.class);
            context.startService(intent);
        }
    }

    public static void Stop() {
        if (instance != null)
            instance.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the service, it is not restarted until Start runs again.
        return START_NOT_STICKY;
    }

}
