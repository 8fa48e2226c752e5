/*
 * Shows two order lists as swipeable pages under a second pager of tab titles, and keeps both
 * pagers on the same position. initPage builds one ListViewPage per page through createTab,
 * choosing the detail screen and row layout by getPageType(). The adapter's setPrimaryItem records
 * the visible page in currentListView. getCurrentViewPager uses that index to send calendar
 * changes and refreshes to the right list. Each page holds its own date filter as yyyy-MM-dd text,
 * and clearCalendar wipes both filters and reloads both lists.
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

public class InstallInfoListFragment extends OrderListParent implements MyOrderCalendarInterface {


    private ViewPager titlePage;
    /**
     * Filled with two default titles in initPage when it is still empty. A list passed to
     * setTitles takes effect only if it is set before initPage runs.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private View view;
    private ListViewPage firstPage;
    private ListViewPage secondPage;
    private String orderMethod = "desc";
    private View currentPage = null;
    /**
     * Index of the visible page, 0 or 1. setPrimaryItem sets it and getCurrentViewPager reads it.
     */
    private int currentListView = 0;


    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }


    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public InstallInfoListFragment() {
        super(R.layout.item_view_pager);
    }

    @Override
    protected void initPage(View view) {
        this.view = view;
        if (titles.isEmpty()) {
            titles.add("待安装");
            titles.add("安装中");
        }
        titlePage = PageViewTitle.initTitle(activity, view, titles);
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);

        ArrayList<View> contents = new ArrayList<>();
        for (int j = 0; j < 2; j++) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R.id.ultra_ptr_frame);
            // With page type 0 the first page opens InstallDetailFragment with item_content rows,
            // and the second opens InstallDetailCheckFragment with installing rows. Any other type
            // moves both pages one step: InstallDetailCheckFragment with installing rows, then
            // MyOrderInstallFragment with installe_finish rows.
            switch (j) {
                case 0:
                    if (getPageType() == 0) {
                        firstPage = createTab(listView, ptrFrame, InstallDetailFragment.class, 1, R.layout.item_content);
                    } else {
                        firstPage = createTab(listView, ptrFrame, InstallDetailCheckFragment.class, 2, R.layout.installing);
                    }

                    break;
                case 1:
                    if (getPageType() == 0) {
                        secondPage = createTab(listView, ptrFrame, InstallDetailCheckFragment.class, 2, R.layout.installing);
                    } else {
                        secondPage = createTab(listView, ptrFrame, MyOrderInstallFragment.class, 3, R.layout.installe_finish);
                    }

                    break;
            }
            contents.add(content);
        }
        BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null) {

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The previous primary page gets the inactive background and the new one gets the
                // active background, so only the current page looks selected.
                if (currentPage != null) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }
                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = view;
                // The index follows the pager's primary page. After a swipe to the second page,
                // calendar and refresh calls reach secondPage.
                currentListView = position;
            }
        };
        itemViewPager.setAdapter(basePageAdapter);
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        // Swiping the content pager moves the title pager, and selecting a title moves the content
        // pager, so both stay on one index.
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
        if (data != null) {


            // A result extra of 101, the value KehuCancelFragment passes to onDestroyCall on
            // success, reloads both lists. Other values and a null intent change nothing.
            if (data.getIntExtra("result", 0) == 101) {
                secondPage.onRefresh();
                firstPage.onRefresh();
            }
        }
    }

    @Override
    public void openCalendar(MaterialCalendarView startDate, MaterialCalendarView endDate) {

        // Stored times are parsed with the yyyy-MM-dd pattern. A calendar gets a selection only
        // when both the calendar and the stored text are non-null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Start and end share one try block, so a parse failure on the start text also skips
        // setting the end date.
        try {
            String startDateText = getCurrentViewPager().getStartTime();
            if (startDateText != null && startDate != null) {
                Date start = formatter.parse(startDateText);
                startDate.setSelectedDate(start);
            }
            String endDateText = getCurrentViewPager().getEndTime();
            if (endDateText != null && endDate != null) {
                Date end = formatter.parse(endDateText);
                endDate.setSelectedDate(end);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeDate(String date, int type) {
        ListViewPage currentViewPage = getCurrentViewPager();
        // Type 0 sets the start and type 1 sets the end of the visible page. Other values are
        // ignored.
        if (type == 0) {
            currentViewPage.setStartTime(date);
        }
        if (type == 1) {
            currentViewPage.setEndTime(date);
        }
    }

    @Override
    public void refreshData() {
        // Reloads only the visible page and leaves the other list as it was.
        ListViewPage currentViewPage = getCurrentViewPager();
        currentViewPage.onRefresh();
    }

    @Override
    public void clearCalendar() {
        // Clears the range on both pages, not just the visible one, and reloads each.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();
        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }

    protected ListViewPage getCurrentViewPager() {
        ListViewPage lvp = null;
        // Returns null for any index other than 0 or 1.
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
