package nine.viewer.hotkey;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import nine.material.vending.StorePref;
import nine.viewer.R;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.PcPref;
import nine.viewer.pc.Profile;
import nine.viewer.settings.AppPref;

public class HotkeyDrawerFragment extends Fragment {

    private static HotkeyDrawerFragment instance;

    public static HotkeyDrawerFragment GetInstance() {
        if (instance == null) {
            instance = new HotkeyDrawerFragment();
        }
        return instance;
    }

    public HotkeyDrawerFragment() {
        instance = this;
    }

    private HotkeyAdapter adapter;
    private DrawerLayout drawer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.drawer_hotkey, container, false);
        setHotkeyList(layout);
        return layout;
    }

    private void setHotkeyList(View layout) {
        adapter = new HotkeyAdapter(getActivity());
        final ListView listHotkey = (ListView) layout.findViewById(R.id.listHotkey);
        listHotkey.setAdapter(adapter);
        listHotkey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final Hotkey key = adapter.getItem(position);
                if (key.value == -1) {
                    if (adapter.getCount() <= 2 ||
                            StorePref.CheckLicense(getActivity(), R.string.premium_upgrade))
                        showEditor(key);
                } else {
                    BasicShortkey.SendHotkey(key, AppPref.LauncherDelay, new Handler());
                    closeDrawer();
                }
            }
        });
        listHotkey.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final Hotkey key = adapter.getItem(position);
                if (key.value == -1) {
                    showClearDialog();
                } else {
                    showEditor(key);
                }
                return true;
            }
        });
    }

    private void showWarningDialog() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (pref.getBoolean("firsttime_hotkey", true)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("\uD83D\uDCC3 Note")
                    .setMessage(R.string.key_mod_note)
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
            pref.edit().putBoolean("firsttime_hotkey", false).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHotkey();
    }

    private void loadHotkey() {
        adapter.keyList.clear();
        // Placeholder entry used to create a new hotkey
        Hotkey newkey = new Hotkey();
        newkey.value = -1;
        adapter.keyList.add(newkey);
        int os = VncFragment.GetOS();
        if (os == Profile.OS_UNKNOWN) {
            os = PcPref.DefaultOS;
        }
        final List<Hotkey> keyList = Hotkey.DB.GetInstance(getActivity()).filter(os + "");
        for (Hotkey key : keyList) {
            adapter.keyList.add(key);
        }
        adapter.notifyDataSetChanged();
    }

    private void showEditor(Hotkey pKey) {
        final KeyEditFragment fragment = KeyEditFragment.NewInstance(pKey);
        fragment.setListener(new KeyEditFragment.DialogResultListener() {
            @Override
            public void onSave() {
                loadHotkey();
            }

            @Override
            public void onDelete() {
                loadHotkey();
            }
        });
        fragment.show(getFragmentManager(), "editor");
    }

    private void showClearDialog() {
        if (adapter.getCount() >= 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\u26D4\uFE0F Delete all hotkeys");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Hotkey.DB db = Hotkey.DB.GetInstance(getActivity());
                    db.clear();
                    loadHotkey();
                }
            });
            builder.setNegativeButton("Cancel", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void setDrawerLayout(DrawerLayout pDrawer) {
        drawer = pDrawer;
    }

    public void openDrawer() {
        if (drawer != null && !drawer.isDrawerVisible(Gravity.RIGHT))
            drawer.openDrawer(Gravity.RIGHT);
    }

    public void closeDrawer() {
        if (drawer != null && drawer.isDrawerVisible(Gravity.RIGHT))
            drawer.closeDrawer(Gravity.RIGHT);
    }

    public void setDrawerMode(boolean lock) {
        if (drawer != null) {
            int mode = lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
            drawer.setDrawerLockMode(mode, Gravity.RIGHT);
        }
    }

    public void onOpen() {
        DefaultKey.InitDB(getActivity());
        loadHotkey();
        showWarningDialog();
    }

    public void onClose() {
    }

}
