/*
 * Shows users held as JSON objects, each with a button to follow or unfollow them. pageType, fixed
 * at construction, decides how the followStatus number maps to the button image and to a followTag
 * of 0 or 1, which getView writes back into the row object. Tapping the row opens PersonalActivity
 * for that userid. Tapping the button sends followTag through followOrCancelByType; on success
 * that method rewrites followStatus by the same pageType and redraws, and the next getView
 * recomputes followTag and the label.
 */
package com.wx.credit.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.activity.BaseActivity;
import com.wx.credit.activity.PersonalActivity;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FriendAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;
	int pageType;
	private LayoutInflater mInflater;
	private ImageOptions options;
	public ViewHolder holder;
	/**
	 * pageType is read as 0 to 4; any other value leaves the button image as the inflated or
	 * recycled view had it and sets no followTag, which optInt then reads as 0.
	 */
	public FriendAdapter(Context context, List<JSONObject> list,int pageType) {
		this.context = context;
		this.list = list;
		this.pageType=pageType;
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
		holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_item, null);
			holder = new ViewHolder();

			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final JSONObject bean = list.get(position);
		holder.userNameTv.setText(bean.optString("realname"));
		holder.phoneTv.setText(bean.optString("account"));
		holder.userItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalActivity.class);
				intent.putExtra("userId", bean.optString("userid"));
				context.startActivity(intent);
			}
		});
		int followStatus=bean.optInt("followStatus");
		try {
			// For pageType 0, statuses 0 and 1 count as followed (1 with the mutual image) and 2
			// and 3 as not followed.
			if(pageType==0){
				if(followStatus==0){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.followed);
				    bean.put("followTag", 1);
				}
				
				if(followStatus==1){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.follow_each_other);
					bean.put("followTag", 1);
				}
				else if(followStatus==2){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.un_follow);
					bean.put("followTag", 0);
				}else if(followStatus==3){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.un_follow);
					bean.put("followTag", 0);
				}
			}else if(pageType==1){
				if(followStatus==1){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.follow_each_other);
					bean.put("followTag", 1);
				}else{
					holder.follow_statusBtn.setBackgroundResource(R.drawable.un_follow);
					bean.put("followTag", 0);
				}
			}else if(pageType==2){
				if(followStatus==1){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.follow_each_other);
					bean.put("followTag", 1);
				}else{
					holder.follow_statusBtn.setBackgroundResource(R.drawable.un_follow);
					bean.put("followTag", 0);
				}
			}else if(pageType==3){
				if(followStatus==1){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.followed);
					bean.put("followTag", 1);
				}else{
					holder.follow_statusBtn.setBackgroundResource(R.drawable.un_follow);
					bean.put("followTag", 0);
				}
			}else if (pageType==4) {
				if(followStatus==0){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.followed);
					bean.put("followTag", 1);
				}
				else if(followStatus==1){
					holder.follow_statusBtn.setBackgroundResource(R.drawable.follow_each_other);
					bean.put("followTag", 1);
				}else{
					holder.follow_statusBtn.setBackgroundResource(R.drawable.un_follow);
					bean.put("followTag", 0);
				}
				
				// Hides the button on the row whose account equals the phone number stored in the
				// local preferences; when none is stored, equals returns false and the button
				// stays visible.
				SharedPreferences s = context.getSharedPreferences("local", Context.MODE_PRIVATE);
				String phoneNumber=s.getString("phoneNumber", null);
				if(bean.optString("account").equals(phoneNumber)){
					holder.follow_statusBtn.setVisibility(View.GONE);
				}else{
				 holder.follow_statusBtn.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
		}
		// followTag 0 gives the follow prompt; otherwise status 1 outside pageType 3 gives the
		// mutual text, and anything else gives the followed text. Example: pageType 0 with status
		// 2 yields followTag 0 and the prompt; pageType 3 with status 1 yields followTag 1 and the
		// followed text.
		holder.follow_statusBtn.setText(bean.optInt("followTag") == 0 ? "关注" : followStatus == 1 && pageType != 3 ? "互相关注" : "已关注");
		
		
		holder.follow_statusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the followTag written during the last bind, so the request matches what the
				// button showed.
				int tag = bean.optInt("followTag");
				followOrCancelByType(bean,tag);
			}
		});
		return convertView;
	}

	/**
	 * The adapter's context must be a BaseActivity, because it is cast here to show and close the
	 * progress dialog. followTag 0 is sent as type 0 and any other value as type 1, together with
	 * the row's userid.
	 */
	public void followOrCancelByType(final JSONObject bean,final int tag) {
		String url = Const.getInstance().BASE_URL+"friend/followOrCancelByType";
		Map<String, Object> map = new HashMap<String, Object>();
		final BaseActivity activity = (BaseActivity) context;
		activity.showProgressDialog(" ");
		if(tag==0){
			map.put("type", "0");
		}else{
			map.put("type", "1");
		}
		
		map.put("userId", bean.optString("userid"));
		
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				activity.closeProgressDialog();
				try {
					JSONObject jb = new JSONObject(result);
					int resultFlag = jb.getInt("resultFlag");
					// A nonzero resultFlag shows the server's resultMsg and leaves the row
					// unchanged. A missing field throws JSONException, which is caught below after
					// the dialog has already closed.
					if (resultFlag != 0) {
						CommonUtil.getInstance().showDialog(activity, jb.getString("resultMsg"));
					
					}else {
						// The status is read once before the branches, so in pageType 0 a value
						// written for status 0 is not matched again by the following if. Example:
						// status 2 becomes 0, and the next bind draws the followed image with
						// followTag 1.
						int followStatus=bean.optInt("followStatus");
						 
						if(pageType==0){
							if(followStatus==0){
								bean.put("followStatus", 2);
							}
							if(followStatus==1){
								bean.put("followStatus", 3);
							}else if(followStatus==2){
								bean.put("followStatus", 0);
							}else if(followStatus==3){
								bean.put("followStatus", 1);
							}
						}else if(pageType==1){
							// pageTypes 1 to 3 toggle 1 to 0; any other status becomes 1.
							if(followStatus==1){
								bean.put("followStatus", 0);
							}else{
								bean.put("followStatus", 1);
							}
						}else if(pageType==2){
							if(followStatus==1){
								bean.put("followStatus", 0);
							}else{
								bean.put("followStatus", 1);
							}
						}else if(pageType==3){
							if(followStatus==1){
								bean.put("followStatus", 0);
							}else{
								bean.put("followStatus", 1);
							}
							
						}else  if(pageType==4){
							// pageType 4 takes the new status from the server's resultEntity
							// instead of computing it; a missing resultEntity throws, and the row
							// is not redrawn.
							JSONObject obj=jb.getJSONObject("resultEntity");
							bean.put("followStatus", obj.optInt("followStatus"));
							
						}
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					 
			}
			
				
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The dialog closes on failure as well, and the row keeps its old status.
				activity.closeProgressDialog();
				super.onError(ex, isOnCallback);
			}
		});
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
		@ViewInject(R.id.follow_statusBtn)
		private Button follow_statusBtn;
     
	}

	public void update(List<JSONObject> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
