/*
 * Shows repair orders in two tabs: a title ViewPager and a content ViewPager that follow each
 * other, each content page holding a pull-to-refresh list wrapped in a ListViewPage from
 * createTab. getPageType picks each tab's detail page and row layout: type 0 opens
 * UpdateDetailFragment, then UpdateDetailCheckFragment, and any other type opens
 * UpdateDetailCheckFragment, then the read-only MyOrderUpdateFragment. The adapter's
 * setPrimaryItem records the shown tab, and the calendar, refresh and push callbacks act through
 * getCurrentViewPager or on both tabs. firstPage and secondPage are set only in initPage, so these
 * callbacks must not run before it.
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
import rtsf.root.com.rtmaster.listen.XListViewFresh;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.PageViewTitle;

/**
 * 维修信息：两个标签页的维修订单列表，打开的详情页面取决于页面类型。
 */
public class UpdateInfoListFragment extends OrderListParent implements MyOrderCalendarInterface, XListViewFresh {
    public UpdateInfoListFragment() {
        super(R.layout.item_view_pager);
    }

    /**
     * The page currently shown, kept so its background can be switched back to the unselected
     * drawable when another page becomes primary.
     */
    private View currentPage = null;
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Index of the primary tab, 0 or 1; getCurrentViewPager maps it to firstPage or secondPage.
     */
    private int currentListView = 0;
    private ListViewPage firstPage;
    private ListViewPage secondPage;

    /**
     * Takes effect only if called before initPage; only the first two titles get content pages,
     * since initPage always builds two.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    protected void initPage(final View view) {
        // The defaults are added to the current list, so an empty list passed to setTitles is
        // filled in place.
        if (titles.isEmpty()) {
            titles.add("待维修");
            titles.add("维修中");
        }
        //设置标题
        final ViewPager titlePage = PageViewTitle.initTitle(activity, view, titles);

        //设置下面滑动的页面
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        ArrayList<View> contents = new ArrayList<View>();
        // Exactly two content pages are built, one per tab; i decides which ListViewPage field
        // gets filled.
        for (int i = 0; i < 2; i++) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R.id.ultra_ptr_frame);

            switch (i) {
                case 0:
                    if (getPageType() == 0) {
                        // Arguments: the list, its refresh frame, the fragment opened for a row, a
                        // number passed on to createTab and the row layout.
                        firstPage = createTab(listView, ptrFrame, UpdateDetailFragment.class, 1, R.layout.item_content);
                    } else {
                        firstPage = createTab(listView, ptrFrame, UpdateDetailCheckFragment.class, 2, R.layout.installing);
                    }
                    break;
                case 1:
                    if (getPageType() == 0) {
                        secondPage = createTab(listView, ptrFrame, UpdateDetailCheckFragment.class, 2, R.layout.installing);
                    } else {
                        secondPage = createTab(listView, ptrFrame, MyOrderUpdateFragment.class, 3, R.layout.installe_finish);
                    }
                    break;
            }
            contents.add(content);
        }

        // setPrimaryItem is overridden to highlight whichever page the ViewPager reports as
        // primary and to store its index.
        BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Null only on the first call; after that the previous page is reset before the
                // new one is highlighted, and repeated calls for the same page reset and
                // re-highlight the same view.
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

        // 标题和内容页面互相跟随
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
        // A result extra of 101 from the opened detail page reloads both tabs; a missing extra
        // reads as 0 and nothing reloads.
        if (data != null && data.getIntExtra("result", 0) == 101) {
            secondPage.onRefresh();
            firstPage.onRefresh();
        }
    }

    @Override
    public void openCalendar(MaterialCalendarView calendarViewStart, MaterialCalendarView calendarViewEnd) {
        // Dates are kept on each ListViewPage as yyyy-MM-dd text. Each calendar is preset only
        // when its text and the calendar are non-null, and a parse failure is logged and skips
        // what follows, so a bad start date also leaves the end calendar unset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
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
        // Type 0 sets the start and type 1 the end; any other value is ignored. Nothing reloads
        // here, since refreshData does that.
        if (type == 0) {
            currentViewPage.setStartTime(date);
        }
        if (type == 1) {
            currentViewPage.setEndTime(date);
        }
    }

    @Override
    public void refreshData() {
        getCurrentViewPager().onRefresh();
    }

    @Override
    public void clearCalendar() {
        // Clears the date range on both tabs, not only the shown one, and reloads each.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();
        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }

    /**
     * 推送消息到达时刷新两个标签页
     */
    @Override
    public void fresh() {
        firstPage.onRefresh();
        secondPage.onRefresh();
    }

    /**
     * Returns null for any index other than 0 and 1.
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
