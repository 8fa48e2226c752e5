/*
 * Fills the item_pager_title ViewPager with one TextView per title and makes it act as a tab bar.
 * The adapter gives each page a width of 1/count so every title fits on screen at once.
 * setPrimaryItem restyles the titles whenever the current item changes, and each title's click
 * listener selects its own position. The returned pager is the title strip; linking it to a
 * content pager is not done here.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;

/**
 * item_view_pager布局上方的标题栏：所有标题并排显示，当前页高亮，点标题切换。
 */
public class PageViewTitle {

    public static ViewPager initTitle(Activity activity, View view, ArrayList<String> titles) {
        final ViewPager titlePage = (ViewPager) view.findViewById(R.id.item_pager_title);
        final ArrayList<View> titleViews = new ArrayList<View>();
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(activity);
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(15);
            title.setTextColor(activity.getResources().getColor(R.color.c_FFB4B4B4));
            title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The index is copied to a final local so the anonymous listener captures this title's
            // own position.
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titlePage.setCurrentItem(position);
                }
            });
            titleViews.add(title);
        }
        final int count = titles.size();
        // BasePageAdapter receives the views and titles; the overrides below set page widths and
        // the highlight.
        BasePageAdapter adapter = new BasePageAdapter(titleViews, titles) {
            private int selected = -1;

            @Override
            public float getPageWidth(int position) {
                // For example, 4 titles give each page 0.25 of the pager width, so all four sit
                // side by side.
                return 1f / count;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The cached index skips restyling when the current page has not changed. It
                // starts at -1, so the first call always applies the styles.
                if (position == selected) {
                    return;
                }
                selected = position;
                // Every title is reset on a change, so only the current one carries the highlight
                // background and white text.
                for (int i = 0; i < titleViews.size(); i++) {
                    TextView title = (TextView) titleViews.get(i);
                    if (i == position) {
                        title.setBackgroundResource(R.drawable.bg_viewpager_title);
                        title.setTextColor(title.getResources().getColor(R.color.c_ffffff));
                    } else {
                        title.setBackground(null);
                        title.setTextColor(title.getResources().getColor(R.color.c_FFB4B4B4));
                    }
                }
            }
        };
        titlePage.setAdapter(adapter);
        // The limit keeps every title page alive; max(1, count) keeps it at 1 or more when there
        // are no titles.
        titlePage.setOffscreenPageLimit(Math.max(1, count));
        return titlePage;
    }
}
