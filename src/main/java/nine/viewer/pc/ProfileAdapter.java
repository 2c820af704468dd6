/*
 * Backs a list view with an in-memory list of profiles, showing each profile's name and either its
 * OS name or "Connected" when its ip equals VncFragment.GetIP(). Each row's edit icon carries its
 * Profile as a tag, so the single shared click listener can tell which profile was tapped. The
 * duplicated lookups return a list position or -1, and remove deletes a profile by id and
 * refreshes the list.
 */
package nine.viewer.pc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nine.material.Utils;
import nine.viewer.R;
import nine.viewer.manager.VncFragment;

public class ProfileAdapter extends BaseAdapter {
	Context mContext;
	List<Profile> pcList;
	View.OnClickListener btnEditListener;
	
	public ProfileAdapter(Context c, View.OnClickListener pBtnEditListener) {
		mContext = c;
		btnEditListener = pBtnEditListener;
		pcList = new ArrayList<Profile>();
  	}

	@Override
	public int getCount() {
		return pcList.size();
	}

	@Override
	public Profile getItem(int location) {
		return pcList.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position serves as the id, so the ids of later items shift whenever one is removed.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and every view in it is reset below, so no value from
		// its earlier profile remains.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_item, parent, false);
		}
		
		Profile pc = pcList.get(position);
		
		String status = VncFragment.GetOSName(pc.os);
		if(VncFragment.GetIP().equals(pc.ip))
			status = "Connected";
		
		TextView txtLabel = (TextView)convertView.findViewById(R.id.txtLabel);
		txtLabel.setText(pc.getName());
		TextView txtInfo = (TextView)convertView.findViewById(R.id.txtInfo);
		txtInfo.setText(status);

		ImageView btnEdit = (ImageView)convertView.findViewById(R.id.btnEdit);
		// The listener reads this tag to find the profile, so it must be set again on each bind of
		// a recycled row.
		btnEdit.setTag(pc);
		btnEdit.setOnClickListener(btnEditListener);

		boolean dark = Utils.Resource.IsDarkTheme(mContext);
		// The icon takes the light colour on a dark theme and the dark colour otherwise, so it
		// stays visible against the background.
		int c = (dark ? R.color.LightIcon : R.color.DarkIcon);
		int iconColor = Utils.Resource.GetColor(mContext, c);
		btnEdit.setColorFilter(iconColor);
		
		return convertView;
	}

	public int duplicated(long id) {
		for(int i = 0; i < pcList.size(); i++)
			if(pcList.get(i).id == id)
				return i;
		return -1;
	}
	
	public int duplicated(String ip) {
		for(int i = 0; i < pcList.size(); i++)
			if(pcList.get(i).ip.equals(ip))
				return i;
		return -1;
	}

	/**
	 * The break is needed because removing from the list inside a for-each loop would make the
	 * next iteration throw ConcurrentModificationException.
	 */
	public void remove(long id) {
		for(Profile p : pcList)
			if(p.id == id) {
				pcList.remove(p);
				notifyDataSetChanged();
				break;
			}
	}
}
