/*
 * Shows two lists of loans fetched from loan/queryFriendsLoan, one for type 0 and one for type 1,
 * each in its own SwipeRefreshLayout with its own InvestAdapter. A segmented control switches
 * which of the two layouts is visible. Any refresh, whether the first load in onCreateView or a
 * pull on either list, runs initData and re-requests both lists. Each callback clears and refills
 * the list that its adapter already holds, then calls update so the month headers are worked out
 * again. The host Activity must implement OnFragmentInteractionListener, or attaching fails.
 */
package com.wx.credit.frament;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.adapter.InvestAdapter;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,SwipeRefreshLayout.OnRefreshListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * This same list instance is given to startadapter and later cleared and refilled by the type
     * 0 callback.
     */
    List<JSONObject> datas;
    InvestAdapter startadapter;
    ListView startlistView;

    InvestAdapter finishadapter;
    ListView finishlistView;

    SegmentedGroup my_segmented;
    ImageButton goback;
    TextView tvTitle;
    SwipeRefreshLayout id_swipe_start,id_swipe_finish;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public InvestFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InvestFragment.
     */
    public static InvestFragment newInstance(String param1, String param2) {
        InvestFragment fragment = new InvestFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_invest, container, false);
        datas = new ArrayList<>();
        startlistView = (ListView) view.findViewById(R.id.startlistView);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        goback = (ImageButton) view.findViewById(R.id.goback);
        goback.setVisibility(View.GONE);
        // Uses the last Activity in Const's arrayList as the adapters' Context, so rows start
        // InvestDetailActivity from that Activity.
        final Activity context = Const.getInstance().arrayList.get(Const.getInstance().arrayList.size() - 1);
        startadapter = new InvestAdapter(context, datas);
        startlistView.setAdapter(startadapter);
        tvTitle.setText("投资管理");

        id_swipe_start = (SwipeRefreshLayout)view.findViewById(R.id.id_swipe_start);
        id_swipe_start.setOnRefreshListener(this);

        // Must be created before the first refresh, because the type 1 callback clears this list.
        finishdatas = new ArrayList<>();
        finishlistView = (ListView) view.findViewById(R.id.finishlistView);
        finishadapter = new InvestAdapter(context, finishdatas);
        finishlistView.setAdapter(finishadapter);

        id_swipe_finish = (SwipeRefreshLayout)view.findViewById(R.id.id_swipe_finish);
        id_swipe_finish.setOnRefreshListener(this);

        my_segmented = view.findViewById(R.id.my_segmented);
        my_segmented.setOnCheckedChangeListener(this);

        // check() fires onCheckedChanged right away. Both swipe layouts are already assigned at
        // this point, so the listener can safely toggle them and show the start list.
        my_segmented.check(R.id.start);

        // Starts both requests as soon as the view is created, so neither list opens empty waiting
        // for a pull.
        onRefresh();

        return view;
    }

    /**
     * Both swipe layouts share this listener, so pulling either one reloads both lists.
     */
    @Override
    public void onRefresh() {
        initData();

    }

    /**
     * mListener is null after onDetach, so calls made after detaching do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback
        // interface.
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
        mListener = null;
    }


    /**
     * Only the visibility of the two swipe layouts changes. Any other id leaves both as they are.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.start:
                id_swipe_start.setVisibility(View.VISIBLE);
                id_swipe_finish.setVisibility(View.GONE);
                break;
            case R.id.finish:
                id_swipe_start.setVisibility(View.GONE);
                id_swipe_finish.setVisibility(View.VISIBLE);
                break;

        }
    }


    /**
     * The two requests run independently, and each stops only its own spinner.
     */
    public void initData() {
        getStartInvest();
        getFinishInvest();
    }

    /* type	int 查询列表类型（0：我的投资/1：已结清投资）		*/
    public void getStartInvest() {
        String url = Const.getInstance().BASE_URL + "loan/queryFriendsLoan";
        Map<String, Object> map = new HashMap<>();
        // Asks for page 0 with up to 300 entries, so anything past that is not shown.
        map.put("pageNum", 0);
        map.put("pageSize", 300);
        map.put("type", 0);

        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // The spinner is stopped before parsing, so it also stops when the server reports
                // an error or the JSON is malformed.
                id_swipe_start.setRefreshing(false);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    // A non-zero resultFlag shows resultMsg in a dialog and leaves the current
                    // list untouched.
                    if (resultJson.getInt("resultFlag") != 0) {
                        Activity context = Const.getInstance().arrayList.get(Const.getInstance().arrayList.size() - 1);
                        CommonUtil.getInstance().showDialog(context, resultJson.getString("resultMsg"));
                    } else {
                        // Clears the list first so the entries from the last load are not kept
                        // alongside the new ones.
                        datas.clear();
                        JSONArray resultEntity = resultJson.getJSONArray("resultEntity");
                        for (int i = 0; i < resultEntity.length(); i++) {
                            JSONObject jsonObject = resultEntity.getJSONObject(i);
                            datas.add(jsonObject);
                        }
                        // Passes the same list the adapter already holds, so the main effect is
                        // recomputing the showDate flags and redrawing.
                        startadapter.update(datas);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only stops the spinner and keeps whatever the list showed
                // before.
                super.onError(ex, isOnCallback);
                id_swipe_start.setRefreshing(false);
            }
        });
    }

    /**
     * Backs finishadapter in the same way that datas backs startadapter.
     */
    List<JSONObject> finishdatas;
    /*	1：已结清投资列表*/

    public void getFinishInvest() {
        String url = Const.getInstance().BASE_URL + "loan/queryFriendsLoan";
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", 0);
        // This list asks for up to 100 entries on page 0, not 300.
        map.put("pageSize", 100);
        map.put("type", 1);

        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // Like the start list, the finish spinner is stopped before the result is checked.
                id_swipe_finish.setRefreshing(false);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    if (resultJson.getInt("resultFlag") != 0) {
                        Activity context = Const.getInstance().arrayList.get(Const.getInstance().arrayList.size() - 1);
                        CommonUtil.getInstance().showDialog(context, resultJson.getString("resultMsg"));
                    } else {
                        // Clears the old finished entries before the fresh ones are added.
                        finishdatas.clear();
                        JSONArray resultEntity = resultJson.getJSONArray("resultEntity");
                        for (int i = 0; i < resultEntity.length(); i++) {
                            JSONObject jsonObject = resultEntity.getJSONObject(i);
                            finishdatas.add(jsonObject);
                        }
                        // Recomputes the month headers for the refilled list and redraws
                        // finishlistView.
                        finishadapter.update(finishdatas);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the finish list keeps its previous contents and only its spinner
                // stops.
                super.onError(ex, isOnCallback);
                id_swipe_finish.setRefreshing(false);
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
