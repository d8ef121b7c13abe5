/*
 * Binds a list of song maps to rows showing song name and artist, and gives the playing icon to
 * the row whose position equals the "playnum" value saved in the NOW_PLAYING preferences. The
 * preference is read on every getView call, so refreshing the list moves the icon to the current
 * song.
 */
package cn.com.tortevan.ott.musicplayer.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<HashMap<String,Object>> listData;
    private Context mContext;

    /**
     *
     * @param context
     * @param listData list data array
     */
    public PlaylistAdapter(Context context, ArrayList<HashMap<String,Object>> listData) {
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.mContext = context;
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

    @Override public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated each time instead of reusing convertView, so a row never keeps
        // the playing icon from an earlier position.
        convertView = mInflater.inflate(R.layout.view_item, null);
        TextView songname = (TextView) convertView.findViewById(R.id.item_song_name);
        TextView artist = (TextView) convertView.findViewById(R.id.item_artist_name);
        ImageView play = (ImageView) convertView.findViewById(R.id.item_play_image);
        ImageButton add = (ImageButton) convertView.findViewById(R.id.item_add_image);
        // Values under "song_name" and "song_artist" are cast to String, so any other type stored
        // there throws ClassCastException.
        songname.setText((String) listData.get(position).get("song_name"));
        artist.setText((String) listData.get(position).get("song_artist"));
        // When no "playnum" has been saved, the default 0 puts the icon on the first row.
        SharedPreferences sp = mContext.getSharedPreferences("NOW_PLAYING", Context.MODE_PRIVATE);
        // The index of the playing song, from the NOW_PLAYING preferences
        int playnum = sp.getInt("playnum", 0);
        // Only the playing song's row gets the playing icon.
        if(position==playnum){
            play.setImageResource(R.mipmap.list_playing_icon);
        }

        return convertView;
    }

}
