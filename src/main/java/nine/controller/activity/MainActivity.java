/*
 * Hosts the main screen: a drawer layout with a menu drawer on the left, a hotkey drawer on the
 * right and a main view fragment, plus a VNC fragment attached without a view. The VNC fragment's
 * connection callbacks drive the drawers, the keep-screen-on flag and the main view. onCreate
 * loads keys, settings and theme before super.onCreate and then commits all fragments in one
 * transaction. onStart either reconnects to the last session or opens the left drawer, and
 * onResume re-applies drawer modes and fullscreen. Connection state is read through static
 * VncFragment methods, and the drawer fragments are reached through their GetInstance methods.
 */
package nine.controller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import nine.controller.R;
import nine.controller.view.ViewFragment;
import nine.material.Analytics;
import nine.material.Device;
import nine.material.Utils;
import nine.material.vending.StorePref;
import nine.viewer.activity.HelpActivity;
import nine.viewer.activity.SettingsActivity;
import nine.viewer.hotkey.HotkeyDrawerFragment;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.MenuDrawerFragment;
import nine.viewer.pc.PcPref;
import nine.viewer.settings.AppPref;

/**
 * The drawers are opened and closed with Gravity.LEFT and Gravity.RIGHT rather than START and END,
 * which is what this suppression covers.
 */
@SuppressLint("RtlHardcoded")
public class MainActivity extends AppCompatActivity
{
    DrawerLayout drawer;

    ViewFragment fragView;
    /**
     * Added below with a tag but no container, so it takes no place in the layout; its VncListener
     * callbacks update this activity.
     */
    VncFragment fragVNC;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        // These run before super.onCreate so that key names, saved settings and the fullscreen
        // theme are in place before the fragments and content view are created; a theme set after
        // setContentView would not apply to it.
        KeyManager.InitKeysNameValue();
        SettingsActivity.LoadSettings(this);
        Utils.Resource.SetThemeFullscreen(this);
        Device.InitScreenSize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setStatusBarColor exists only from Lollipop on, hence the version check and the NewApi
        // suppression.
        if(Device.IsAbove(Build.VERSION_CODES.LOLLIPOP)) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.setDrawerListener(drawerListener);

        MenuDrawerFragment menuDrawer = new MenuDrawerFragment();
        menuDrawer.setDrawerLayout(drawer);

        HotkeyDrawerFragment hotkeyDrawer = new HotkeyDrawerFragment();
        hotkeyDrawer.setDrawerLayout(drawer);

        fragView = new ViewFragment();
        fragVNC = new VncFragment();
        fragVNC.setVncListener(vncListener);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.drawerLeft, MenuDrawerFragment.GetInstance());
        transaction.replace(R.id.drawerRight, HotkeyDrawerFragment.GetInstance());
        transaction.replace(R.id.container, fragView, "main");
        transaction.add(fragVNC, "vnc");
        transaction.commit();

        setUIListener();
        StorePref.SetAdInterstitial(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytics.SetSegment(this);

        // Auto-connect takes precedence: the left drawer opens on start only when auto-connect is
        // off and no session is connected.
        if(PcPref.AutoConnect) {
            fragVNC.connectToLastSession();
        } else if(!VncFragment.IsConnected()) {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Edge-swipe drawer mode is on only while connected and the matching preference is set,
        // the same rule the connection callbacks apply; resuming re-reads the preferences, which
        // may have changed in settings.
        MenuDrawerFragment.GetInstance().setDrawerMode(VncFragment.IsConnected() && AppPref.ScrollLeftEdge);
        HotkeyDrawerFragment.GetInstance().setDrawerMode(VncFragment.IsConnected() && AppPref.ScrollRightEdge);

        Device.Fullscreen(this, AppPref.Fullscreen);
    }

    @Override
    protected void onPause()
    {
        // Streaming is switched off before pausing; no code in this class switches it back on.
        VncFragment.EnableStream(false);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Screen size is re-read because a rotation swaps width and height, and the stream is
        // stopped as on pause.
        Device.InitScreenSize(this);
        VncFragment.EnableStream(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 with RESULT_OK restarts the activity: a fresh instance runs onCreate
        // again, reloading keys, settings and theme, and this instance finishes.
        if(requestCode == 200 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Fullscreen is re-applied on every back press. Back closes the left drawer first, then
        // the right; with both closed the main view gets the event, and if it does not consume it
        // the left drawer opens. super.onBackPressed is never called, so back does not finish the
        // activity here.
        Device.Fullscreen(this, AppPref.Fullscreen);
        if(drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else if(drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else if(!fragView.onBackpress()) {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Routes open and close events to the fragment filling that side, matched by container id;
     * drawers with any other id are ignored.
     */
    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            if(drawerView.getId() == R.id.drawerLeft) {
                MenuDrawerFragment.GetInstance().onOpen();
            }
            else if(drawerView.getId() == R.id.drawerRight) {
                HotkeyDrawerFragment.GetInstance().onOpen();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if(drawerView.getId() == R.id.drawerLeft) {
                MenuDrawerFragment.GetInstance().onClose();
            } else if(drawerView.getId() == R.id.drawerRight) {
                HotkeyDrawerFragment.GetInstance().onClose();
            }
        }
    };

    private VncFragment.VncListener vncListener = new VncFragment.VncListener() {
        @Override
        public void onConnected()
        {
            // The screen is kept on while a session is connected; onDisconnected clears the flag
            // again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            MenuDrawerFragment.GetInstance().setDrawerMode(AppPref.ScrollLeftEdge);
            HotkeyDrawerFragment.GetInstance().setDrawerMode(AppPref.ScrollRightEdge);
            MenuDrawerFragment.GetInstance().closeDrawer();
            fragView.onConnected();

            countConnect();
        }

        @Override
        public void onDisconnected()
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On disconnect edge swipes are turned off whatever the preferences say, and the menu
            // drawer is opened.
            MenuDrawerFragment.GetInstance().setDrawerMode(false);
            HotkeyDrawerFragment.GetInstance().setDrawerMode(false);
            MenuDrawerFragment.GetInstance().openDrawer();
            fragView.onDisconnected();
        }
    };


    private void setUIListener()
    {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Acts only when the fullscreen flag has been cleared, for example when the system
                // bars reappear; fullscreen is then restored if the full keyboard is showing or
                // the preference asks for it.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Device.Fullscreen(MainActivity.this, fragView.isFullKeyShow() || AppPref.Fullscreen);
                }
            }
        });
    }

    private void countConnect()
    {
        // Reports the remote OS name on each connection, then counts the use; on the first counted
        // use (use == 1) the first-time-setup flag in the default preferences is set to false,
        // written asynchronously by apply.
        Analytics.SendEvent(this, "Main Activity", "Connect OS", VncFragment.GetOSName(VncFragment.GetOS())+ " OS", 0);
        final int use = Utils.Action.CountUseRate(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if(use == 1) {
            pref.edit().putBoolean(HelpActivity.KEY_FIRSTTIME_SETUP, false).apply();
        }
    }
}
