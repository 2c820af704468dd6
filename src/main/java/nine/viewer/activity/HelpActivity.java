/*
 * Shows a swipeable run of full-screen help images: a setup guide or a control guide, picked from
 * a shared preference at creation and switchable from the options menu. setupPage refills the
 * adapter's fragment list from the chosen drawable array and rebuilds the indicator bar with one
 * segment per page. It runs on every onResume and after every menu switch. The page listener then
 * highlights the segment for the selected page, and tapping the pager advances one page, wrapping
 * to the first. onPause clears the adapter so fragments drop their images until the next resume
 * rebuilds them.
 */
package nine.viewer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import nine.material.Analytics;
import nine.material.Utils;
import nine.material.vending.StorePref;
import nine.viewer.R;

public class HelpActivity extends AppCompatActivity {
    private ImagePagerAdapter adapter;
    private ViewPager pager;
    private View[] viewPages;
    private LinearLayout barPage;

    /**
     * Preference key read in onCreate; when absent it defaults to true, so a first launch opens
     * the setup images.
     */
    public static final String KEY_FIRSTTIME_SETUP = "firsttime_setup";
    private final static int HELP_SETUP = 0;
    private final static int HELP_CONTROL = 1;
    /**
     * Selects which drawable array setupPage loads: HELP_SETUP or HELP_CONTROL.
     */
    private int mode;

    /**
     * Control-guide drawables, one pager page each, in display order.
     */
    private int[] imgCtrlID = new int[]{
            R.drawable.img_control_1
            , R.drawable.img_control_2
            , R.drawable.img_control_3
            , R.drawable.img_control_4
            , R.drawable.img_control_5
            , R.drawable.img_control_6
            , R.drawable.img_control_7
    };
    /**
     * Setup-guide drawables; eight entries, so setup mode shows eight pages and eight indicator
     * segments.
     */
    private int[] imgSetupID = new int[]{
            R.drawable.img_setup_1
            , R.drawable.img_setup_2
            , R.drawable.img_setup_3
            , R.drawable.img_setup_4
            , R.drawable.img_setup_5
            , R.drawable.img_setup_6
            , R.drawable.img_setup_7
            , R.drawable.img_setup_8
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme is applied before super.onCreate and setContentView so the inflated views use it.
        Utils.Resource.SetTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A failure here is reported to Analytics instead of crashing, which is why every
        // getSupportActionBar call below checks for null.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            Analytics.SendException(this, ex, true, "help");
        }

        adapter = new ImagePagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);
        pager.setOnClickListener(clickListener);

        barPage = (LinearLayout) findViewById(R.id.barPage);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTime = sharedPref.getBoolean(KEY_FIRSTTIME_SETUP, true);
        if (firstTime) {
            mode = HELP_SETUP;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle("Welcome");
        } else {
            mode = HELP_CONTROL;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle("Control Help");

            // The ad banner is only configured in control mode; first-run setup shows none.
            AdView adView = (AdView) findViewById(R.id.adView);
            StorePref.SetAdBanner(adView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.SetSegment(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_help, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the two items handled here; any other item is passed to the superclass.
        boolean flag = true;

        int id = item.getItemId();
        if (id == R.id.action_setup) {
            mode = HELP_SETUP;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle("Welcome");

            // Pages are rebuilt at once because the activity stays resumed, so onResume will not
            // rebuild them.
            setupPage();
        } else if (id == R.id.action_control) {
            mode = HELP_CONTROL;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle("Control Help");

            setupPage();
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the fragments' images while hidden is safe because onResume calls setupPage,
        // which refills the adapter.
        if (adapter != null)
            adapter.clear();
    }

    private void setupPage() {
        // Clearing first makes a mode switch replace the pages rather than append them: control
        // (7) then setup gives 8 pages, not 15.
        adapter.clear();

        int[] resIDs = mode == HELP_SETUP ? imgSetupID : imgCtrlID;

        ImageFragment frag;
        for (int resID : resIDs) {
            frag = new ImageFragment();
            frag.setImageRes(resID);

            adapter.add(frag);
        }

        // The pager must be told of the new count before moving; it returns to page 0 without
        // animation, matching the indicator's initial highlight.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);

        // Runs after the adapter is filled, because the indicator sizes itself from
        // adapter.getCount().
        setupPageIndicator();
    }

    private void setupPageIndicator() {
        barPage.removeAllViews();

        // The margin in pixels on all four sides of each indicator segment.
        int margin = 3;
        LinearLayout.LayoutParams param;

        // With no pages the bar stays empty and viewPages keeps its earlier array.
        if (adapter.getCount() != 0) {
            viewPages = new View[adapter.getCount()];

            for (int i = 0; i < adapter.getCount(); i++) {
                param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Equal weights split the bar evenly: with 8 pages each segment gets one eighth of
                // the width.
                param.weight = 1;
                param.setMargins(margin, margin, margin, margin);

                viewPages[i] = new View(this);
                viewPages[i].setLayoutParams(param);
                viewPages[i].setBackgroundResource(R.color.DarkIcon);

                barPage.addView(viewPages[i]);
            }

            // Page 0 is highlighted here because setCurrentItem(0) in setupPage may not trigger
            // onPageSelected.
            if (viewPages[0] != null)
                viewPages[0].setBackgroundResource(R.color.ColorPrimary);
        }
    }

    /* event */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wraps around: on the last of 7 pages (index 6), nextPos is 7, which is not less than
            // 7, so it becomes 0.
            int nextPos = pager.getCurrentItem() + 1;
            if (nextPos >= adapter.getCount())
                nextPos = 0;

            pager.setCurrentItem(nextPos, true);
        }
    };



    /* Page event */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets every segment, then highlights the selected one; this relies on viewPages
            // having one entry per adapter page, as setupPageIndicator builds it.
            for (View v : viewPages) {
                v.setBackgroundResource(R.color.DarkIcon);
            }

            viewPages[position].setBackgroundResource(R.color.ColorPrimary);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves ImageFragments from a list filled through add; getCount follows the list size, so
     * callers must call notifyDataSetChanged after adding.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ImageFragment> fragments;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<ImageFragment>();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /** Every page counts as new after a change, so the pager takes the refilled fragments. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        private void add(ImageFragment frag) {
            fragments.add(frag);
        }

        /**
         * Blanks each fragment's image before dropping the list, then notifies so the pager sees
         * zero pages.
         */
        private void clear() {
            for (ImageFragment frag : fragments) {
                frag.clearImageRes();
            }
            fragments.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * Holds a drawable resource ID and shows it on its ImageView. The image appears whichever
     * happens later: setImageRes or view creation.
     */
    public static class ImageFragment extends Fragment {
        int imgRes;
        ImageView imgView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_help, container, false);
            imgView = (ImageView) layout.findViewById(R.id.img);
            // The pager keeps the touches it gets and never clicks, so a tap on the page is handed to
            // the pager's click listener from here; swipes are still the pager's.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.performClick();
                }
            });

            return layout;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // imgRes may have been set before the view existed; it is applied here once the view
            // is ready.
            if (imgView != null)
                imgView.setImageResource(imgRes);
        }

        public void clearImageRes() {
            // 0 marks no image, so a later onViewCreated would set resource 0.
            imgRes = 0;
            if (imgView != null)
                imgView.setImageDrawable(null);
        }

        public void setImageRes(int resID) {
            imgRes = resID;
            // When the view already exists the image changes at once; otherwise onViewCreated
            // applies it.
            if (imgView != null)
                imgView.setImageResource(imgRes);
        }
    }
}
