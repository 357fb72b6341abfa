/*
 * List adapter that shows each SettingModel as a row with an icon, a name and a title, inflated
 * from setting_item. It keeps a reference to the caller's list rather than a copy. update swaps in
 * a new list and asks the attached list view to redraw.
 */
package com.wx.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.model.SettingModel;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private List<SettingModel> list;
    private LayoutInflater mInflater;

    public SettingAdapter(Context context, List<SettingModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than the same model
        // after update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the icon and both texts are rewritten below, so no
        // value from its earlier position remains.
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the XML layout params without adding
            // the row to the list yet.
            convertView = mInflater.inflate(R.layout.setting_item, parent, false);
        }
        SettingModel model = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(model.icon);
        ((TextView) convertView.findViewById(R.id.name)).setText(model.name);
        ((TextView) convertView.findViewById(R.id.title)).setText(model.title);
        return convertView;
    }

    public void update(List<SettingModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
