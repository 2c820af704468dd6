package nine.viewer.hotkey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nine.viewer.R;

public class HotkeyAdapter extends BaseAdapter {

    Context mContext;
    List<Hotkey> keyList;

    public HotkeyAdapter(Context context) {
        mContext = context;
        keyList = new ArrayList<Hotkey>();
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public Hotkey getItem(int location) {
        return keyList.get(location);
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_item, parent, false);
        }
        final Hotkey key = keyList.get(position);
        // A value of -1 marks the "new hotkey" placeholder entry
        final TextView txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);
        txtLabel.setText(key.value == -1 ? "+New" : key.getLabel());
        final TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
        txtInfo.setText(key.value == -1 ? "Hold to edit" : key.toString());
        final ImageView btnEdit = (ImageView) convertView.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.GONE);
        return convertView;
    }
}
