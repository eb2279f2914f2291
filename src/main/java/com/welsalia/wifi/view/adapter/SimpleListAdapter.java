/*
 * Shows a plain two-line list, with each row's "SSID" value in the first text view and its
 * "capabilities" value in the second. The constructor only stores the context, an inflater and the
 * row list. The testresult argument has no effect, and isSelected is not filled here, so it holds
 * whatever setIsSelected or init last assigned.
 */
package com.welsalia.wifi.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsalia.wifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SimpleListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Static, so every instance and every caller of getIsSelected or setIsSelected sees the same
     * map.
     */
    public static Map<Integer, Boolean> isSelected;
    private ArrayList<Map<String, Object>> arraylist;
    private Properties mManufacture;
    private Properties logoPerperties;
    private Context context;

    public SimpleListAdapter(Context context,
                             ArrayList<Map<String, Object>> arraylist, int testresult) {
        this.context = context;

        this.mInflater = LayoutInflater.from(context);

        this.arraylist = arraylist;
    }

    public static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    private void init(ArrayList<Map<String, Object>> rows) {
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < rows.size(); i++) {
            isSelected.put(i, true);
        }
    }

    public static void setIsSelected(Map<Integer, Boolean> isSelected) {
        SimpleListAdapter.isSelected = isSelected;
    }

    public int getCount() {

        return arraylist.size();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return 0;
    }

    /**
     * A row is inflated only when no recycled view is passed in; a recycled view brings its holder
     * back through the tag. If a row lacks either key, toString throws, and the catch returns the
     * view with the text views it could not fill left as they were.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.simplelist, null);
            holder.text1 = convertView.findViewById(R.id.text1);
            holder.text2 = convertView.findViewById(R.id.text2);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            holder.text1.setText(arraylist.get(position).get("SSID").toString());
            holder.text2.setText(arraylist.get(position)
                    .get("capabilities").toString());

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("exit", "exception is exited!");
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView text1;
        public TextView text2;
    }
}
