// Stand-in for FlycoTabLayout's CommonTabLayout: a row of icon + title tabs, each showing its fragment.
package com.flyco.tablayout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    /**
     * Fixed colors; the library reads its selected and unselected text colors, like its other
     * styling, from XML attributes, which this stub ignores.
     */
    private static final int SELECTED = 0xFF1E88E5, UNSELECTED = 0xFF888888;
    private final ArrayList<CustomTabEntity> entities = new ArrayList<>();
    private final ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<>();
    private FragmentManager fm;
    private OnTabSelectListener listener;
    private int current;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs, FragmentActivity activity, int containerId,
                           ArrayList<android.support.v4.app.Fragment> list) {
        entities.clear();
        entities.addAll(tabs);
        fragments.clear();
        fragments.addAll(list);
        // Uses the platform fragment manager; the library's setTabData works through the
        // activity's support fragment manager.
        fm = activity.getFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (!f.isAdded()) t.add(containerId, f);
            if (i != current) t.hide(f);
        }
        run(t);
        removeAllViews();
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < entities.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            // The 24dp icon and text size 11 are fixed here and no indicator line is drawn, unlike
            // the library's configurable indicator.
            tab.addView(icon, new LayoutParams((int) (24 * d), (int) (24 * d)));
            TextView title = new TextView(getContext());
            title.setText(entities.get(i).getTabTitle());
            title.setTextSize(11);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != current) {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(current < entities.size() ? current : 0);
    }

    public void setCurrentTab(int position) {
        current = position;
        for (int i = 0; i < getChildCount() && i < entities.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            CustomTabEntity e = entities.get(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(i == position ? e.getTabSelectedIcon() : e.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(i == position ? SELECTED : UNSELECTED);
        }
        if (fm == null || fragments.isEmpty()) return;
        FragmentTransaction t = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) t.show(fragments.get(i));
            else t.hide(fragments.get(i));
        }
        run(t);
    }

    public int getCurrentTab() {
        return current;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private static void run(FragmentTransaction t) {
        try {
            t.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            t.commitAllowingStateLoss();
        }
    }
}
