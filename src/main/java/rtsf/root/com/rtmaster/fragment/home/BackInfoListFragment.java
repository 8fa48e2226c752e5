/*
 * Lists return orders in two swipeable tabs, each driven by a ListViewPage that createTab builds
 * from an XListView and a pull-to-refresh frame. The title pager and the content pager mirror each
 * other's selection. getPageType decides what each tab opens: type 0 gives BackDetailFragment then
 * BackDetailCheckFragment, and any other type gives BackDetailCheckFragment then
 * MyOrderBackFragment. currentListView, kept by the adapter's setPrimaryItem, decides which tab
 * the calendar callbacks filter and refresh. clearCalendar and a returned result of 101 act on
 * both tabs.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.limxing.xlistview.view.XListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.PageViewTitle;

public class BackInfoListFragment extends OrderListParent implements MyOrderCalendarInterface {
    public BackInfoListFragment() {
        super(R.layout.item_view_pager);
    }

    private View currentPage = null;
    private String orderMethod = "desc";
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Position of the page the adapter last made primary, 0 or 1. getCurrentViewPager maps it to
     * firstPage or secondPage.
     */
    private int currentListView = 0;
    private ListViewPage firstPage;
    private ListViewPage secondPage;

    public void setOrderMethod(String method) {
        this.orderMethod = method;
    }

    /**
     * Must be called before initPage for custom titles to show. The list reference is kept, not
     * copied.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    protected void initPage(final View view) {

        // The defaults are added only when no titles were set, giving one title per content page.
        if (titles.isEmpty()) {
            titles.add("待退货");
            titles.add("退货中");
        }
        //设置标题
        final ViewPager titlePage = PageViewTitle.initTitle(activity, view, titles);

        //设置下面滑动的页面
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        //获取页面list
        ArrayList<View> contents = new ArrayList<View>();
        //创建页面
        for (int i = 0; i < 2; i++) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R.id.ultra_ptr_frame);

            switch (i) {
                case 0:
                    if (getPageType() == 0) {
                        // For each tab, createTab gets the detail page class to open, a tab number
                        // and the row layout. Tab 0 differs by page type, as does tab 1 below.
                        firstPage = createTab(listView, ptrFrame, BackDetailFragment.class, 1, R.layout.item_content);
                    } else {
                        firstPage = createTab(listView, ptrFrame, BackDetailCheckFragment.class, 2, R.layout.installing);
                    }
                    break;
                case 1:
                    if (getPageType() == 0) {
                        secondPage = createTab(listView, ptrFrame, BackDetailCheckFragment.class, 2, R.layout.installing);
                    } else {
                        secondPage = createTab(listView, ptrFrame, MyOrderBackFragment.class, 3, R.layout.installe_finish);
                    }
                    break;
            }
            contents.add(content);
        }

        // On each call, the previously current page gets the unselected background and the new one
        // the selected background, and its position is recorded for the calendar callbacks.
        BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (currentPage != null)
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = view;
                currentListView = position;
            }
        };
        itemViewPager.setAdapter(basePageAdapter);

        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        // Each pager follows the other. Setting a ViewPager to the page it already shows does not
        // select it again, so the pair does not loop.
        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                titlePage.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        titlePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                itemViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted here. Only a "result" of 101 refreshes both tabs, and a
        // null intent is ignored.
        if(data != null) {
            int buttonType = data.getIntExtra("result", 0);
            if (buttonType == 101) {
                secondPage.onRefresh();
                firstPage.onRefresh();
            }
        }
    }

    @Override
    public void openCalendar(MaterialCalendarView calendarViewStart, MaterialCalendarView calendarViewEnd) {
        // Pre-selects the current tab's filter dates in the two calendars. The stored text must be
        // in yyyy-MM-dd form, and a ParseException on the start date also skips the end date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            //默认时间

            String startDateText = getCurrentViewPager().getStartTime();
            if (startDateText != null && calendarViewStart != null) {
                Date startDate = formatter.parse(startDateText);
                calendarViewStart.setSelectedDate(startDate);
            }
            String endDateText = getCurrentViewPager().getEndTime();
            if (endDateText != null && calendarViewEnd != null) {
                Date endDate = formatter.parse(endDateText);
                calendarViewEnd.setSelectedDate(endDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeDate(String date, int type) {
        ListViewPage currentViewPage = getCurrentViewPager();
        // Type 0 sets the start date and type 1 the end date; any other value is ignored. Nothing
        // reloads until refreshData runs.
        if (type == 0) {
            currentViewPage.setStartTime(date);
        }
        if (type == 1) {
            currentViewPage.setEndTime(date);
        }
    }

    @Override
    public void refreshData() {
        ListViewPage currentViewPage = getCurrentViewPager();
        currentViewPage.onRefresh();
    }

    @Override
    public void clearCalendar() {
        // Clears and reloads both tabs, not only the one on screen.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();
        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }

    /**
     * Returns null for any position other than 0 or 1.
     */
    protected ListViewPage getCurrentViewPager() {
        ListViewPage lvp = null;
        switch (currentListView) {
            case 0:
                lvp = firstPage;
                break;
            case 1:
                lvp = secondPage;
                break;
        }
        return lvp;
    }
}
