/*
 * Shows a wallet screen: a list header with the user's name, phone and two money totals, above a
 * list of three entries that each open another screen or a web page. onCreateView inflates the
 * header, lets the xUtils injector fill the annotated views, then builds the list. Each onResume
 * posts to loan/queryMyWallet and writes the reply into the header. Whenever an Activity is
 * needed, it takes the last entry of Const.getInstance().arrayList, so that list must be
 * non-empty. onAttach requires the host to implement OnFragmentInteractionListener.
 */
package com.wx.credit.frament;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.activity.IOUMangerActivity;
import com.wx.credit.activity.RealNameActivity;
import com.wx.credit.activity.SettingActivity;
import com.wx.credit.adapter.SettingAdapter;
import com.wx.credit.model.SettingModel;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_wallet)
public class WalletFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store the two strings, which onCreate reads back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    SettingAdapter adapter;
    Activity context;
    List<SettingModel> datas;
    private OnFragmentInteractionListener mListener;

    TextView userTv;
    TextView phoneTv;
    TextView investMoney;
    TextView loanMoney;
    @ViewInject(R.id.goback)
    ImageButton goback;
    @ViewInject(R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(R.id.listView)
    ListView listView;


    @ViewInject(R.id.setting)
    Button setting;

    /**
     * xUtils binds this method to clicks on R.id.setting, so the switch only ever sees that id.
     */
    @Event(value = R.id.setting, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting:
                // Uses the newest Activity in the shared list; get(size() - 1) throws if the list
                // is empty.
                context= Const.getInstance().arrayList.get(Const.getInstance().arrayList.size()-1);
                Intent intent=new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }
    public WalletFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WalletFragment.
     */
    public static WalletFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments Bundle rather than the constructor, so the empty
        // constructor stays usable.
        WalletFragment fragment = new WalletFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View headview = inflater.inflate(R.layout.wallert_head_layout, null);
        // A click listener, even an empty one, makes the header clickable, so taps on it are
        // handled here rather than by the list's item-click listener.
        headview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        userTv = headview.findViewById(R.id.userTv);
        phoneTv = headview.findViewById(R.id.phoneTv);
        investMoney = headview.findViewById(R.id.investMoney);
        loanMoney = headview.findViewById(R.id.loanMoney);
        // Injection must come before addHeaderView and the other uses of the injected fields,
        // since listView, tvTitle, setting and goback are null until it runs.
        View view = x.view().inject(this, inflater, container);
        // The header is added before setAdapter and takes position 0, so the three rows sit at
        // positions 1, 2 and 3 in onItemClick.
        listView.addHeaderView(headview);
        //初始化 最后一个活动
        context = Const.getInstance().arrayList.get(Const.getInstance().arrayList.size() - 1);
        datas = new ArrayList<SettingModel>();
        // icons and names are parallel arrays; the loop runs icons.length times, so names needs at
        // least that many entries.
        int[] icons = {R.drawable.setting_borrow,R.drawable.setting_phone,R.drawable.user};
        String[] names = {"借条管理", "在线咨询","已实名"};
        for (int i = 0; i < icons.length; i++) {
            SettingModel settingModel = new SettingModel();
            settingModel.icon = icons[i];
            settingModel.name = names[i];
            settingModel.title = "";
            datas.add(settingModel);
        }
        adapter = new SettingAdapter(context, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the newest Activity on each click instead of using the field captured
                // in onCreateView.
                Activity context = Const.getInstance().arrayList.get(Const.getInstance().arrayList.size() - 1);
                // With the header at 0, position 3 is the third row and position 2 the second row.
                if (position==3) {
                    Intent intent = new Intent(context, RealNameActivity.class);
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://helpdesk.example/kchat/10000?from=%E5%9C%A8%E7%BA%BF%E6%94%AF%E6%8C%81");
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, IOUMangerActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvTitle.setText("钱包");
        setting.setVisibility(View.VISIBLE);
        goback.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header totals refresh each time the screen returns to the
        // foreground.
        queryMyWallet();
    }

    private void queryMyWallet() {
        String url = Const.getInstance().BASE_URL + "loan/queryMyWallet";
        // The request is sent with no parameters.
        Map<String, Object> map = new HashMap<String, Object>();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int resultFlag = resultJson.getInt("resultFlag");
                    // A non-zero flag shows resultMsg in a dialog and leaves the header as it was.
                    if (resultFlag != 0) {
                        CommonUtil.getInstance().showDialog(context, resultJson.getString("resultMsg"));
                        return;
                    }
                    JSONObject resultEntity = resultJson.getJSONObject("resultEntity");
                    userTv.setText(resultEntity.optString("username"));
                    phoneTv.setText(resultEntity.optString("userphone"));

                    // optDouble gives NaN for a missing key; the value is divided by 100, so 12345
                    // becomes 123.45.
                    double totalLoanMoney = resultEntity.optDouble("totalLoanMoney") / 100;
                    // "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5
                    // shows as "0.50".
                    loanMoney.setText("" + new DecimalFormat("#0.00").format(totalLoanMoney));
                    double totalInvestMoney = resultEntity.optDouble("totalInvestMoney") / 100;
                    investMoney.setText("" + new DecimalFormat("#0.00").format(totalInvestMoney));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only passed to the base callback; the header is left unchanged.
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Does nothing when no listener is attached, such as after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference stops onButtonPressed from reaching a detached Activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
