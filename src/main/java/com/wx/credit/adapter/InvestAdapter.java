/*
 * Binds a list of loan JSON objects to rows of the invest_ico_item layout and opens
 * InvestDetailActivity with the row's loanId when the row content is tapped. update() replaces the
 * list and writes a "showDate" flag into each object, and getView reads that flag to decide
 * whether the row shows its date header and divider. Objects passed straight to the constructor
 * carry no such flag, so their headers stay visible until update() runs. Row views are recycled,
 * with their ViewHolder kept as the view's tag.
 */
package com.wx.credit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.activity.InvestDetailActivity;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.DateUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InvestAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<JSONObject> list=null;
    private Context context;
    private ImageOptions options;
    public InvestAdapter(Context context, List<JSONObject> list) {
        this.context=context;
        this.list=list;
        this.mInflater = LayoutInflater.from(context);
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

    /**
     * Reassigned on every getView call, so it only ever points at the holder of the row bound most
     * recently.
     */
    public ViewHolder holder;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its holder is stored with setTag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.invest_ico_item, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final because the click listener below captures loanId from it.
        final JSONObject bean = list.get(position);
        try {
            final String loanId=bean.optString("loanId");
            // optString turns a JSON null into the text "null", so this test blanks the label for
            // an explicit null instead of printing the word.
            if(bean.optString("loanNbr").equals("null")){
                holder.identifier.setText("");
            }else{
                holder.identifier.setText("借条编号:"+bean.optString("loanNbr"));
            }
            holder.etUserName.setText(bean.optString("loanName"));
            // optDouble gives NaN when the key is missing or not numeric, and that value is what
            // reaches the formatter.
            holder.loanMoney.setText(CommonUtil.getInstance().getDecimalString(bean.optDouble("loanMoney")));
            // Keeps only the first ten characters of createTime for the publish label.
            holder.lvPublishTime.setText("发布日期:"+bean.optString("createTime").substring(0,10));
            holder.time.setText(DateUtils.getHHMM(bean.optString("createTime")));
            String month=DateUtils.getMonthDate(bean.optString("createTime"));
            // Both the text "null" and an empty string clear the label, so a missing repaymentDate
            // and a JSON null look the same.
            if(bean.optString("repaymentDate").equals("null")||bean.optString("repaymentDate").equals("")){
                holder.repaymentDate.setText("");
            }else{
                holder.repaymentDate.setText("还款日期:"+bean.optString("repaymentDate").substring(0,10));
            }
            holder.deadline.setText("借款天数"+bean.optString("loadDay")+"天");
            // Only the exact value "0" hides the header. A missing flag reads as "" and leaves the
            // header visible.
            if(bean.optString("showDate").equals("0")){
                holder.date.setVisibility(View.GONE);
                holder.line1.setVisibility(View.GONE);
            }else{
                holder.date.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.VISIBLE);
            }
            holder.date.setText(month);
            holder.rate.setText(bean.optString("interestRate"));
            // getString, unlike the opt calls above, throws when loanStatus is missing. That jumps
            // to the catch and skips the alpha, badge and click listener, so a recycled row keeps
            // the ones it had before. Only "0601" shows the row at full opacity with the status
            // badge hidden.
            if(bean.getString("loanStatus").equals("0601")){
                holder.content.setAlpha(1f);
                holder.loadStatus.setVisibility(View.GONE);
            }else{
                holder.content.setAlpha(0.7f);
                holder.loadStatus.setVisibility(View.VISIBLE);
            }
            // A new listener replaces the old one each time, so a recycled row always opens the
            // loan it now shows.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, InvestDetailActivity.class);
                    intent.putExtra("loanId",loanId);
                    intent.putExtra("type","1");
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            // Errors are only printed, and the row is still returned with whatever was bound
            // before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder{

        @ViewInject(R.id.date)
        private TextView date;

        @ViewInject(R.id.line1)
        private LinearLayout line1;

        @ViewInject(R.id.loadStatus)
        private ImageView loadStatus;

        @ViewInject(R.id.rate)
        private TextView rate;

        @ViewInject(R.id.deadline)
        private TextView deadline;

        @ViewInject(R.id.userHead)
        private ImageView userHead;

        @ViewInject(R.id.repaymentDate)
        private TextView repaymentDate;

        @ViewInject(R.id.etUserName)
        private TextView etUserName;

        @ViewInject(R.id.time)
        private TextView time;

        @ViewInject(R.id.loanMoney)
        private TextView loanMoney;

        @ViewInject(R.id.identifier)
        private TextView identifier;

        @ViewInject(R.id.lvPublishTime)
        private TextView lvPublishTime;


        @ViewInject(R.id.content)
        private RelativeLayout content;
    }

    /**
     * Stores the given list itself and then marks, in place, which entries start a new month
     * group. For example, with month labels A, A, B the flags become "1", "0", "1", and a "今天"
     * label always gets "0". An object whose createTime is missing or whose month is null also
     * gets "0".
     */
    public void update(List<JSONObject> datas){
        this.list=datas;
        String lastMonth="";
        for(JSONObject bean:list){
            try {
                String month=DateUtils.getMonthDate(bean.getString("createTime"));
                // lastMonth only moves on when a header is shown, so a "今天" row does not reset the
                // grouping of the rows after it.
                if(month!=null&&!lastMonth.equals(month)&&!month.equals("今天")){
                    lastMonth=month;
                    bean.put("showDate","1");
                }else{
                    bean.put("showDate","0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the flags are written, so the redraw sees the new showDate values.
        notifyDataSetChanged();
    }
}
