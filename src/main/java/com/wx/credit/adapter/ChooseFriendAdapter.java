/*
 * Lists friends held as JSON objects and lets the user tick any number of them. Each row shows the
 * realname and account fields and a check icon chosen from the row object's selected flag. Tapping
 * a row flips that flag in place and redraws, so the selection lives in the objects of the
 * caller's list and can be read back from there.
 */
package com.wx.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.credit.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChooseFriendAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;
	int pageType;
	private LayoutInflater mInflater;
	private ImageOptions options;
	public ViewHolder holder;
	public ChooseFriendAdapter(Context context, List<JSONObject> list) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is a public field overwritten on each call, so after binding it refers to the
		// holder of the row bound last.
		holder = null;
		// A row is inflated and injected only when no recycled view is offered; a recycled view
		// brings its holder in the tag set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.choose_friend_item, null);
			holder = new ViewHolder();

			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final JSONObject bean = list.get(position);
		holder.userNameTv.setText(bean.optString("realname"));
		holder.phoneTv.setText(bean.optString("account"));
		// optBoolean yields false when the key is absent, so rows start unticked.
		Boolean selected =bean.optBoolean("selected");
		if(selected){
			holder.checkImage.setImageResource(R.drawable.check_active);
		}else{
			holder.checkImage.setImageResource(R.drawable.check);
		}
		holder.userItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Boolean selected =bean.optBoolean("selected");
				try {
					// Writes into the list's own object, then redraws so getView picks the
					// matching icon on the next pass.
					bean.put("selected", !selected);
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.userItem)
		private RelativeLayout userItem;
		@ViewInject(R.id.userImage)
		private ImageView userImage;
		@ViewInject(R.id.userNameTv)
		private TextView userNameTv;
		@ViewInject(R.id.phoneTv)
		private TextView phoneTv;
		@ViewInject(R.id.checkImage)
		private ImageView checkImage;
	}

	/**
	 * Swaps in the new list by reference and redraws; the ticks shown come from whatever objects
	 * that list holds.
	 */
	public void update(List<JSONObject> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
