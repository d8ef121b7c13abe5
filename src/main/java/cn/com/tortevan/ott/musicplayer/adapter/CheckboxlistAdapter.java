/*
 * Binds a list of maps to rows that show a file name, modified time, size, count and icon, each
 * with a checkbox; checked rows are kept in a static map keyed by row position. Because that map
 * is static, every instance of the adapter shares it, and other code can read it through the
 * class. The constructor clears the keys for the current row count. Each getView call rewires the
 * reused row's listener and then restores its checked state from the map.
 */
package cn.com.tortevan.ott.musicplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckboxlistAdapter extends BaseAdapter {

    List<Map<String,Object>> listData;
    private LayoutInflater   mInflater;

    /**
     * Holds only checked positions, each mapped to true; an unchecked row has no key, so a lookup
     * that returns null means unchecked.
     */
    public static HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    private Context context;

    static class ViewHolder {
        TextView  filename;
        TextView  modify;
        TextView  size;
        TextView number;
        ImageView icon;
        CheckBox  check;
    }

    public CheckboxlistAdapter(Context context, List<Map<String,Object>> listItems) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listItems;
        init();
    }

    /**
     * Removes keys 0 to size minus one, so with 5 rows, positions 0–4 start unchecked; keys at or
     * above the row count stay in the map.
     */
    public void init() {
        //initialize checkbox   state
        for (int i = 0; i < listData.size(); i++) {
            state.remove(i);
        }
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

        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the six findViewById
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();

            holder.filename = (TextView) convertView.findViewById(R.id.file_name);
            holder.modify = (TextView) convertView.findViewById(R.id.modified_time);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.number = (TextView) convertView.findViewById(R.id.file_count);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_image);
            holder.check = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.filename.setText((String) listData.get(position)
                .get("filename"));
        holder.modify.setText((String) listData.get(position).get("modify"));
        holder.size.setText((String) listData.get(position).get("size"));
        holder.number.setText((String)listData.get(position).get("number"));
        // The "icon" value must be an Integer resource id; a missing value fails with a
        // NullPointerException on unboxing.
        holder.icon.setBackgroundResource((Integer) listData.get(position)
                .get("icon"));

     /*  * 为checkbox设置监听事件，   * 如果点击了相应的checkbox就保存该checkbox所在行key   * 点了两个，空间就保存了两个...  */
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state.put(position, isChecked);
                    Log.i("checkboxadapter","is checked"+position);
                } else {
                    Log.i("checkboxadapter", "is removed"+position);
                    state.remove(position);
                }
            }
        });

        //反复执行
        holder.check.setChecked((state.get(position) == null ? false : true));

        return convertView;
    }

}
