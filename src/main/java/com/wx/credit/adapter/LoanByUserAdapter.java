/*
 * Shows a list of loan JSON objects in rows of the loan_by_user_layout layout, each with the loan
 * start date, the amount and a coloured status label. update() swaps in a new list and triggers a
 * redraw. Rows are recycled, with their ViewHolder kept as the view's tag.
 */
package com.wx.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.credit.R;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoanByUserAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<JSONObject> list = null;
    private Context context;

    public LoanByUserAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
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
    private ImageOptions options;

    /**
     * Reassigned on every getView call, so it only refers to the row bound most recently.
     */
    public ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no recycled view, the layout is inflated and its holder kept with setTag, so a
        // reused row skips both steps.
        holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.loan_by_user_layout, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject bean = list.get(position);
        holder.dateTv.setText(bean.optString("loanStartDate"));
        // The stored amount is divided by 100 and then printed with two decimals. For example,
        // 12345 becomes 123.45 and shows as "123.45", and 50 shows as "0.50".
        double loanMoney = bean.optDouble("loanMoney")/100;
        // 格式化数据
        // 格式化模式（保留后两位）
        DecimalFormat df = new DecimalFormat("#0.00");
        // 数据格式化并返回
        String value = df.format(loanMoney);
        holder.moneyTv.setText(""+value);
        // Six status codes have a label and colour. Any other code, or a missing one, leaves the
        // text and colour as they were, which on a recycled row means the previous loan's status.
        String loanStatus = bean.optString("loanStatus");
        if(loanStatus.equals("0605")){
            holder.loadStatus.setText("待结清确认");
            holder.loadStatus.setTextColor(holder.loadStatus.getResources().getColor(R.color.loan_blue));
        }else if(loanStatus.equals("0608")){
            holder.loadStatus.setText("已还清");
            holder.loadStatus.setTextColor(holder.loadStatus.getResources().getColor(R.color.load_green));
        }else if(loanStatus.equals("0606")){
            holder.loadStatus.setText("续期中");
            holder.loadStatus.setTextColor(holder.loadStatus.getResources().getColor(R.color.loan_blue));
        }else if(loanStatus.equals("0607")){
            holder.loadStatus.setText("已逾期");
            holder.loadStatus.setTextColor(holder.loadStatus.getResources().getColor(R.color.load_red));
        }else if(loanStatus.equals("0609")){
            holder.loadStatus.setText("待放款凭证上传");
            holder.loadStatus.setTextColor(holder.loadStatus.getResources().getColor(R.color.loan_yellow));
        }else if(loanStatus.equals("0610")){
            holder.loadStatus.setText("已投资");
            holder.loadStatus.setTextColor(holder.loadStatus.getResources().getColor(R.color.load_green));
        }

        return convertView;
    }


    class ViewHolder {

        @ViewInject(R.id.dateTv)
        private TextView dateTv;

        @ViewInject(R.id.moneyTv)
        private TextView moneyTv;

        @ViewInject(R.id.loadStatus)
        private TextView loadStatus;

    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show up on the next redraw.
     */
    public void update(List<JSONObject> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }
}
