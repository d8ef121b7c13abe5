package cn.com.tortevan.ott.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Song rows (song_name, song_artist) with a checkbox each. A row is ticked while its position is
 * a key of the static state map; the caller fills the map, so building the adapter keeps it.
 */
public class CheckBoxAdapter extends BaseAdapter {
    /**
     * The map is static, so it is shared by every adapter and outlives each one. Its keys are row
     * positions, not songs, so ticks stay on positions if the list changes. The Boolean value is
     * never read.
     */
    public static HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> listData;

    public CheckBoxAdapter(Context context, ArrayList<HashMap<String, Object>> listData) {
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override public int getCount() {
        return listData.size();
    }

    @Override public Object getItem(int position) {
        return listData.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.checkbox_item, null);
        }
        ((TextView) convertView.findViewById(R.id.item_song_name)).setText((String) listData.get(position).get("song_name"));
        ((TextView) convertView.findViewById(R.id.item_artist_name)).setText((String) listData.get(position).get("song_artist"));
        ((CheckBox) convertView.findViewById(R.id.item_checkbox)).setChecked(state.containsKey(position));
        return convertView;
    }
}
