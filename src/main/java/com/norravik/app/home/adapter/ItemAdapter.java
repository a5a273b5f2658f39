/*
 * Fills a grid with one home_grid_item view per map in the list, taking the picture from the
 * entry's "image" drawable id and the label from its "text". getCount, getItem and getView all
 * read the same list, so positions match across them, and each item id is simply its position.
 */
package com.norravik.app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.R;

import java.util.List;
import java.util.Map;

/**
 * The home grid: each entry's "image" (a drawable id) and "text" in one home_grid_item.
 */
public class ItemAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data;

    public ItemAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is kept and refilled below, so both fields must be set on every call;
        // inflating with parent and false gives the grid's layout params without attaching the
        // view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_grid_item, parent, false);
        }
        Map<String, Object> item = data.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        // The cast and unboxing throw if "image" is missing or not an Integer, because
        // setImageResource takes an int.
        image.setImageResource((Integer) item.get("image"));
        text.setText((String) item.get("text"));
        return convertView;
    }
}
