/*
 * Shows a user's payment and borrowing history as two horizontally scrollable line charts.
 * onCreate reads the user ID, hides the chart container and requests loan/queryLoanReport. On
 * success the callback turns four JSON arrays into parallel label and amount arrays, scaling the
 * amounts down by 100. The get helpers turn those arrays into axis labels and points, and the two
 * init methods build the charts. The charts share one configuration and differ only in their data
 * lists and views.
 */
package com.wx.credit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.DateUtils;
import com.wx.credit.util.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的资金动态图表
 */
@ContentView(R.layout.activity_money_report)
public class MoneyReportActivity extends BaseActivity {

    /**
     * Wraps both charts; it is visible only after a response with resultFlag 0.
     */
    @ViewInject(R.id.chartLayout)
    LinearLayout chartLayout;

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Taken from the launching Intent's userId extra and sent as the only request parameter.
     */
    String userId; //用户ID

    /**
     * Payment labels and amounts are paired by index, so pays[i] labels paymoneys[i]; they start
     * empty until the response replaces them.
     */
    String[] pays = {};
    Float[] paymoneys = {};

    /**
     * Borrow labels and amounts are paired the same way; both get an extra leading entry when the
     * response holds a single month.
     */
    String[] borrowweeks = {};
    Float[] borrowmoneys = {};

    @ViewInject(R.id.payChart)
    LineChartView payChart;

    @ViewInject(R.id.borrowChart)
    LineChartView borrowChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; the next lines use tvTitle and chartLayout, so injection
        // must come first.
        x.view().inject(this);
        tvTitle.setText("资金动态");
        userId = getIntent().getStringExtra("userId");
        // Hidden until queryLoanReport succeeds, so an error or a non-zero resultFlag leaves the
        // charts hidden.
        chartLayout.setVisibility(View.GONE);
        queryLoanReport();
    }

    //投资数据准备
    private List<PointValue> mPointValues = new ArrayList<>();
    /**
     * One label per pays entry at x equal to its index, so labels line up with mPointValues.
     */
    private List<AxisValue> mAxisValues = new ArrayList<>();
    //借款数据准备
    private List<PointValue> mBorrowPointValues = new ArrayList<>();
    /**
     * Same index alignment as the payment lists, for the borrow chart.
     */
    private List<AxisValue> mBorrowAxisValues = new ArrayList<>();

    //设置投资图表
    private void initLineChart() {
        // Reads mPointValues and mAxisValues, so getAxisLables and getAxisPoints must run before
        // it.
        Line line = new Line(mPointValues).setColor(Color.parseColor("#e18b53")).setCubic(false);//折线的颜色
        List<Line> lines = new ArrayList<>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line.setHasLabelsOnlyForSelected(true);//点击数据坐标提示数据
        line.setHasLines(true);//是否用线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点
        line.setPointColor(Color.parseColor("#e18b53"));
        line.setStrokeWidth(1);//线条的粗细
        line.setPointRadius(5);//小圆点的半径
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);
        //坐标轴
        Axis axisX = new Axis(); //X轴
        axisX.setTextSize(7);//设置字体大小
        axisX.setValues(mAxisValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部
        Axis axisY = new Axis();  //Y轴
        axisY.setMaxLabelChars(7);
        axisY.setName("");
        axisY.setTextSize(7);
        axisY.setHasSeparationLine(true);
        axisY.setLineColor(Color.parseColor("#e4e4e4"));
        data.setAxisYLeft(axisY);  //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        axisY.setHasLines(true);
        payChart.setInteractive(true);
        payChart.setZoomType(ZoomType.HORIZONTAL);
        payChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        // The data is set before getMaximumViewport is read, so the copied viewport already spans
        // the data's y range.
        payChart.setLineChartData(data);
        payChart.setBackgroundColor(Color.WHITE);
        //设置当前屏幕显示的区域（这里是设置初始展示的坐标范围（基于数据坐标点））
        Viewport v = new Viewport(payChart.getMaximumViewport());
        // The initial window covers x from 0 to 7, which is the first eight points and keeps the
        // full y range; later points are reached by horizontal scroll or zoom.
        v.left = 0;
        v.right = 7;
        payChart.setCurrentViewport(v);
    }

    private void getAxisLables() {
        for (int i = 0; i < pays.length; i++) {
            mAxisValues.add(new AxisValue(i).setLabel(pays[i]));
        }
    }

    /**
     * Each amount becomes a point at its index; for example, paymoneys {1.5, 2.0} gives (0, 1.5)
     * and (1, 2.0).
     */
    private void getAxisPoints() {
        for (int i = 0; i < paymoneys.length; i++) {
            mPointValues.add(new PointValue(i, paymoneys[i]));
        }
    }

    private void getBorrowAxisLables() {
        for (int i = 0; i < borrowweeks.length; i++) {
            mBorrowAxisValues.add(new AxisValue(i).setLabel(borrowweeks[i]));
        }
    }

    private void getBorrowAxisPoints() {
        for (int i = 0; i < borrowmoneys.length; i++) {
            mBorrowPointValues.add(new PointValue(i, borrowmoneys[i]));
        }
    }

    /**
     * Uses the initLineChart setup on the borrow lists and borrowChart, so getBorrowAxisLables and
     * getBorrowAxisPoints must run first.
     */
    private void initBorrowLineChart() {
        Line line = new Line(mBorrowPointValues).setColor(Color.parseColor("#e18b53")).setCubic(false);//折线的颜色
        List<Line> lines = new ArrayList<>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line.setHasLabelsOnlyForSelected(true);//点击数据坐标提示数据
        line.setHasLines(true);//是否用线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点
        line.setPointColor(Color.parseColor("#e18b53"));
        line.setStrokeWidth(1);//线条的粗细
        line.setPointRadius(5);//小圆点的半径
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);
        //坐标轴
        Axis axisX = new Axis(); //X轴
        axisX.setTextSize(7);//设置字体大小
        axisX.setValues(mBorrowAxisValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部
        Axis axisY = new Axis();  //Y轴
        axisY.setMaxLabelChars(7);
        axisY.setName("");
        axisY.setTextSize(7);
        axisY.setHasSeparationLine(true);
        axisY.setLineColor(Color.parseColor("#e4e4e4"));
        data.setAxisYLeft(axisY);  //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        axisY.setHasLines(true);
        borrowChart.setInteractive(true);
        borrowChart.setZoomType(ZoomType.HORIZONTAL);
        borrowChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        borrowChart.setLineChartData(data);
        borrowChart.setBackgroundColor(Color.WHITE);
        //设置当前屏幕显示的区域（这里是设置初始展示的坐标范围（基于数据坐标点））
        Viewport v = new Viewport(borrowChart.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        borrowChart.setCurrentViewport(v);
    }

    //加载资金动态报表
    public void queryLoanReport() {
        final String url = new StringBuilder().append(Const.getInstance().BASE_URL)
                .append("loan/queryLoanReport").toString();

        Map<String, Object> map = new HashMap<>();
        // Closed in both onSuccess and onError.
        showProgressDialog(" ");
        map.put("userId", userId);
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // Closed before parsing, so the dialog goes away even when resultFlag is non-zero
                // or the JSON throws.
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int resultFlag = resultJson.getInt("resultFlag");
                    if (resultFlag != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {
                        chartLayout.setVisibility(View.VISIBLE);
                        JSONObject resultEntity = resultJson.getJSONObject("resultEntity");
                        // Four arrays arrive: day labels and amounts for payments, and the same
                        // for borrowings.
                        JSONArray payday = resultEntity.optJSONArray("payday");
                        JSONArray paymoney = resultEntity.optJSONArray("paymoney");
                        JSONArray borrowday = resultEntity.optJSONArray("borrowday");
                        JSONArray borrowmoney = resultEntity.optJSONArray("borrowmoney");

                        ArrayList paydayArray = new ArrayList<String>();
                        for (int i = 0; i < payday.length(); i++) {
                            String day = payday.get(i).toString();
                            // Trailing spaces are appended to the text of the last label only.
                            if (i == payday.length() - 1) {
                                day += "                   ";
                            }
                            paydayArray.add(day);
                        }
                        pays = (String[]) paydayArray.toArray(new String[paydayArray.size()]);

                        ArrayList paymoneyArray = new ArrayList<Float>();
                        for (int i = 0; i < paymoney.length(); i++) {
                            // Amounts are divided by 100; for example, "12345" becomes 123.45.
                            Float money = Float.parseFloat(paymoney.get(i).toString()) / 100;
                            paymoneyArray.add(money);
                        }
                        paymoneys = (Float[]) paymoneyArray.toArray(new Float[paymoneyArray.size()]);

                        ArrayList borrowdayArray = new ArrayList<String>();
                        // With exactly one borrow month, a label from DateUtils.getMonthAgo for
                        // that month goes first to match the zero point added below. The value
                        // must parse as yyyy-MM; otherwise only the stack trace is printed and no
                        // extra label is added.
                        if (1 == borrowday.length()) {
                            String day = borrowday.get(0).toString();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                            Date parse = null;
                            try {
                                parse = formatter.parse(day);
                                borrowdayArray.add(DateUtils.getMonthAgo(parse));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 0; i < borrowday.length(); i++) {
                            String day = borrowday.get(i).toString();
                            if (i == borrowday.length() - 1) {
                                day += "                   ";
                            }
                            borrowdayArray.add(day);
                        }

                        borrowweeks = (String[]) borrowdayArray.toArray(new String[borrowdayArray.size()]);

                        ArrayList borrowmoneyArray = new ArrayList<Float>();
                        // 只有一个月的数据时补一个零点，使图表能画出折线
                        if (1 == borrowday.length()) {
                            borrowmoneyArray.add(0f);
                        }
                        // Amounts follow any padding zero; for example, one month with amount 5000
                        // gives borrowmoneys {0.0, 50.0} at x 0 and 1.
                        for (int i = 0; i < borrowmoney.length(); i++) {
                            Float money = Float.parseFloat(borrowmoney.get(i).toString()) / 100;
                            borrowmoneyArray.add(money);
                        }

                        borrowmoneys = (Float[]) borrowmoneyArray.toArray(new Float[borrowmoneyArray.size()]);

                        // Each label and point list is filled before the init call that reads it.
                        getAxisLables();
                        getAxisPoints();
                        initLineChart();
                        getBorrowAxisLables();
                        getBorrowAxisPoints();
                        initBorrowLineChart();
                    }
                } catch (JSONException e) {
                    // Only logged; chartLayout may already be visible if parsing failed after that
                    // point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is closed before delegating to MyCallBack's error handling.
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });
    }
}
