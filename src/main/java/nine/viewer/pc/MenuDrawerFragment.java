/*
 * Side drawer showing the list of saved PCs and the app's menu buttons. Tapping a PC either opens
 * its editor, connects to it through the VncFragment found by tag "vnc", or asks to end the
 * session when it is the server already in use. Other buttons create a profile, rescan the list,
 * open settings or help, or run the exit step. The drawer itself is a DrawerLayout handed in
 * through setDrawerLayout; onOpen reloads the list and onClose stops its scan.
 */
package nine.viewer.pc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

import nine.material.Utils;
import nine.material.vending.StorePref;
import nine.viewer.R;
import nine.viewer.activity.HelpActivity;
import nine.viewer.activity.SettingsActivity;
import nine.viewer.manager.VncFragment;

public class MenuDrawerFragment extends Fragment
{
	/**
	 * Set by every constructor call, so it holds the most recently created instance, including one
	 * the system recreates.
	 */
	private static MenuDrawerFragment instance;
	
	private DrawerLayout drawer;
	private PcListView listPC;
	private PlusOneButton btnPlusOne;
	private TextView btnSetting, btnHelp, btnMore, btnExit;
	private ImageButton btnScan;
	
	/**
	 * Creates an instance only when none has been constructed yet.
	 */
	public static MenuDrawerFragment GetInstance()
	{
		if(instance==null)
			instance = new MenuDrawerFragment(); 
		return instance;
	}
	
	public MenuDrawerFragment()
	{
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    View v = inflater.inflate(R.layout.drawer_menu, container, false);
	    setPcButton(v);
	    setMenuButton(v);
	    return v;
	}

	private void setPcButton(View layout)
	{
		listPC = (PcListView) layout.findViewById(R.id.listPC);
		listPC.setOnItemClickListener(itemClickListener);
		
		TextView btnNew = (TextView) layout.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listPC.createNewProfile();
			}
		});
		
		btnScan = (ImageButton) layout.findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listPC.loadPcList(btnScan);
			}
		});
	}
	
	private void setMenuButton(View layout)
	{
		btnPlusOne = (PlusOneButton) layout.findViewById(R.id.plus_one_button);
		
		btnSetting = (TextView) layout.findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent settingIntent = new Intent(getActivity(), SettingsActivity.class);
				// Started through the activity with request code 200, so the result goes to the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(settingIntent, 200);
			}
		});
		
		btnHelp = (TextView) layout.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
				startActivity(helpIntent);
			}
		});
		
		btnMore = (TextView) layout.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.Action.MoreApp(getActivity());
			}
		});
		
		btnExit = (TextView) layout.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With AutoDisconnect on, the session is closed before the exit step.
				if(PcPref.AutoDisconnect)
					VncFragment.EndSession();
				StorePref.ExitShowAd(getActivity());
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has assigned the menu buttons, which setTheme needs to be
		// non-null.
		setTheme();
	}
	
	@SuppressLint("NewApi")
	private void setTheme()
	{
		setMenuIcon(btnSetting, R.drawable.ic_menu_settings);
		setMenuIcon(btnHelp, R.drawable.ic_menu_help);
		setMenuIcon(btnMore, R.drawable.ic_menu_more);
		setMenuIcon(btnExit, R.drawable.ic_menu_exit);
	}
	
	private void setMenuIcon(TextView txtView, int drawableId)
	{
		final int color = Utils.Resource.GetColor(getActivity(), R.color.ColorPrimary);
		// SRC_ATOP keeps the icon's shape and alpha and paints it in the primary color.
		ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableId);
		drawable.setColorFilter(filter);
		// Placed to the left of the text at its intrinsic size.
		txtView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);	
	}
	
	//==============================================================================================
	@Override
	public void onResume()
	{
		super.onResume();
		// The list is reloaded on every resume, with the scan button passed along.
		listPC.loadPcList(btnScan);
		
		String apk = getActivity().getPackageName();
		// The +1 target is the store page built from this package name, with request code 1.
		btnPlusOne.initialize("https://market.android.com/details?id=" + apk, 1);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			final Profile pc = (Profile)listPC.getAdapter().getItem(pos);
			
			// Nearby (-1) and unknown (3) entries open the editor instead of connecting
			if(pc.getOS() == Profile.OS_NEAR || pc.getOS() == Profile.OS_UNKNOWN)
			{
				listPC.showEditDialog(pc);
			}
			else
			{
				Bundle bundle = pc.toBundle();
				final String ip = bundle.getString("ip");
				if(ip!=null && !ip.isEmpty())
				{
					VncFragment vnc = (VncFragment)getFragmentManager().findFragmentByTag("vnc");
					// Tapping the PC already in use calls disconnect(false), which shows the End
					// Session prompt or dismisses it if already showing.
					if(VncFragment.GetIP().equals(ip))
					{
						vnc.disconnect(false);
					}
					else
					{
						// A bundle with no os entry or holding OS_NEAR gets PcPref's default OS,
						// and an empty or missing password gets the default password.
						if(bundle.getInt("os", Profile.OS_NEAR) == Profile.OS_NEAR) 
							bundle.putInt("os", PcPref.DefaultOS);
						
						if(bundle.getString("pass", "").isEmpty()) 
							bundle.putString("pass", PcPref.DefaultPassword);
	
						vnc.connect(bundle);
					}
				}
			}
		}
	};
	
	//==============================================================================================
	public void setDrawerLayout(DrawerLayout pDrawer)
	{
		this.drawer = pDrawer;
	}
	
	public void openDrawer()
	{
		// Each drawer helper does nothing before setDrawerLayout, and opens or closes only when
		// the left drawer is not already in that state.
		if(drawer!=null && !drawer.isDrawerVisible(Gravity.LEFT))
			drawer.openDrawer(Gravity.LEFT);
	}
	
	public void closeDrawer()
	{
		if(drawer!=null && drawer.isDrawerVisible(Gravity.LEFT))
			drawer.closeDrawer(Gravity.LEFT);
	}
	
	public void setDrawerMode(boolean lock)
	{
		if(drawer!=null)
		{
			// Locked closed keeps the user from opening the drawer by swiping; unlocked restores
			// normal swiping.
			int mode = lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
			drawer.setDrawerLockMode(mode, Gravity.LEFT);	
		}
	}
	
	//==============================================================================================
	public void onOpen()
	{
		// Each opening reloads the list the same way onResume and the scan button do.
		listPC.loadPcList(btnScan);
	}
	
	public void onClose()
	{
		listPC.stopScan();
	}
}
