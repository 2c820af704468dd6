/*
 * Shows connection profiles from two sources: rows saved in the profile database and hosts found
 * by a LAN scan. loadPcList clears the list, adds the database rows and then starts a scan whose
 * hits are added only when their IP is not already listed. Clicking a row opens PcEditFragment. A
 * save reloads the database rows, and a delete removes the row from the adapter. The view must be
 * created with an AppCompatActivity as its context, because init casts it and the dialog needs its
 * fragment manager.
 */
package nine.viewer.pc;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import nine.viewer.R;

public class PcListView extends ListView {
    AppCompatActivity mActivity;
    LanScaner scaner;
    ProfileAdapter adapter;
    Animation scanAnim;

    public PcListView(Context context) {
        super(context);
        init(context);
    }

    public PcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PcListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Skipped in the layout editor, where the context is not an activity and the database and
     * adapter are not available.
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            mActivity = (AppCompatActivity) context;
            adapter = new ProfileAdapter(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each clicked row view must carry its Profile as its tag.
                    Profile p = (Profile) v.getTag();
                    showEditDialog(p);
                }
            });
            setAdapter(adapter);

            scanAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_360_clockwise);
        }
    }

    /**
     * The animation on scanView keeps running until the scan's onFinish callback clears it.
     */
    public void loadPcList(final View scanView) {
        scanView.startAnimation(scanAnim);

        adapter.pcList.clear();
        loadDB();
        scanLAN(scanView);
    }

    public void createNewProfile() {
        showEditDialog(new Profile());
    }

    /**
     * For each stored profile, any entry already listed with the same id and then with the same IP
     * is removed before the stored one is appended. A scanned host therefore gives way to its
     * saved profile, and a re-saved profile never shows twice. Each check removes at most one
     * match, and a re-saved profile moves to the end of the list.
     */
    private void loadDB() {
        List<Profile> pcList = Profile.DB.getInstance(mActivity).getAll();
        for (Profile pc : pcList) {
            int index = adapter.duplicated(pc.id);
            if (index >= 0) {
                adapter.pcList.remove(index);
            }

            index = adapter.duplicated(pc.ip);
            if (index >= 0) {
                adapter.pcList.remove(index);
            }

            adapter.pcList.add(pc);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Any running scan is stopped before a new scanner replaces it, so two scans never feed the
     * same list.
     */
    private void scanLAN(final View scanView) {
        if (scaner != null) {
            scaner.stop();
        }
        scaner = new LanScaner(new LanScaner.ScanResultListener() {
            @Override
            public void onFound(final String ip) {
                // Scan results are moved onto the UI thread before they touch the adapter or
                // views, as Android requires.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index = adapter.duplicated(ip);
                        // Hosts whose IP is already listed, saved or scanned, are ignored; new
                        // ones become unsaved profiles holding only the IP.
                        if (index < 0) {
                            Profile pc = new Profile();
                            pc.ip = ip;
                            adapter.pcList.add(pc);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onNotFound(final String ip) {}

            @Override
            public void onFinish(final boolean error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanView.clearAnimation();
                        if (error) {
                            Toast.makeText(getContext(), "Problem with network connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // The scan settings are PcPref's static fields, which are only filled once
        // PcPref.SetVNCSettings has run.
        if (PcPref.ScanManual) {
            scaner.startScan(PcPref.ScanFrom, PcPref.ScanTo, PcPref.ScanPort, PcPref.ScanTimeout);
        }
        else {
            scaner.startAutoScan();
        }
    }

    public void stopScan() {
        if (scaner != null) {
            scaner.stop();
        }
    }

    public void showEditDialog(Profile pc) {
        PcEditFragment frag = PcEditFragment.NewInstance(pc);

        frag.setListener(new PcEditFragment.DialogResultListener() {
            @Override
            public void onSave() {
                 // Reloading the database through loadDB, rather than editing the row directly,
                 // also merges a saved scan result with its entry by id or IP.
                 loadDB();
            }

            @Override
            public void onDelete(int affected, Profile p) {
                // The row is removed only when the database reports a deleted row, so deleting an
                // unsaved profile leaves the list unchanged.
                if (affected != 0) {
                    adapter.remove(p.id);
                }
            }
        });

        frag.show(mActivity.getSupportFragmentManager(), "editor");
    }
}
