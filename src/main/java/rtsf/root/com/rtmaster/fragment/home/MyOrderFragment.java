/*
 * Hosts three order lists (install, update, back) as child fragments, switched by three tab
 * buttons, plus a popup with two calendars for picking a start and end date. The install list is
 * built in initPage; the other two are built on their first tab click and afterwards only hidden
 * or shown. currentFragment chooses which child gets calendar setup, date changes, title-bar
 * clicks, dismiss refreshes and activity results, and each child is cast to
 * MyOrderCalendarInterface for these. Every time the popup opens it gets a fresh pager. Two
 * calendar pages are added by delayed posts, the current list presets them through openCalendar,
 * and closing the popup asks that list to refreshData.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Date;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener,
        OnDateSelectedListener {

    /**
     * installInfo exists from initPage on; updateInfo and backInfo stay null until their tab is
     * first clicked. Every one of them is cast to MyOrderCalendarInterface below.
     */
    private BaseFragment installInfo,updateInfo,backInfo;
    /**
     * Both hold the selected tab's button id. currentFragment picks the child list and
     * highlightedButton picks the button to un-highlight.
     */
    private int currentFragment = R.id.btn_install_info;
    private int highlightedButton = R.id.btn_install_info;
    private View currentView;
    /**
     * Handed to each child in createFragment; nothing here changes it, so every list gets 1.
     */
    private int pageType = 1;
    /**
     * Passed only to the install list.
     */
    private String orderMethod = "desc";
    /**
     * Content of the calendar popup most recently opened; onDateSelected writes the chosen dates
     * into its title labels.
     */
    private View dialog;
    /**
     * Index 0 is the start-date calendar and index 1 the end-date calendar; each index is also set
     * as the view's tag, which onDateSelected reads back.
     */
    private MaterialCalendarView[] calendarViews = new MaterialCalendarView[2];
    private ViewPager viewPager;
    public MyOrderFragment() {
        super(R.layout.myorder);
    }
    /**
     * The same list object is given to all three children as their titles.
     */
    ArrayList<String> titles = new ArrayList<>();
    @Override
    protected void initPage(View view) {
        currentView = view;

        InstallInfoListFragment info = new InstallInfoListFragment();
        info.setPageType(pageType);
        titles.add("进行中");
        titles.add("已完成");
        info.setTitles(titles);
        info.setOrderMethod(orderMethod);
        installInfo = info;
        // Places the install list into its own container; this is the only child created before
        // any tab click.
        createFragment(info,R.id.btn_install_info);

        View install = view.findViewById(R.id.btn_install_info);
        View update = view.findViewById(R.id.btn_update_info);
        View back = view.findViewById(R.id.btn_back_info);
        install.setOnClickListener(this);
        update.setOnClickListener(this);
        back.setOnClickListener(this);

        // A click on this view opens the date-range popup built in initCalendar.
        View myorder_asc_desc = view.findViewById(R.id.myorder_asc_desc);
        initCalendar(myorder_asc_desc);
    }
    protected void initCalendar(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View title = currentView.findViewById(R.id.title_menu);
                // The popup is anchored to the title bar and shown at the top.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openDialogReturnWindow(activity,title,R.layout.myorder_calendar, Gravity.TOP);
                dialog = popupWindow.getContentView();
                // Runs on any dismissal, including the confirm button, and refreshes whichever
                // list is current at that moment.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        BaseFragment info =  getCurrentFragment();
                        ((MyOrderCalendarInterface)info).refreshData();
                    }
                });
                Button calendar_sure = (Button)dialog.findViewById(R.id.calendar_sure);
                calendar_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                viewPager = (ViewPager)dialog.findViewById(R.id.myorder_calendar_pager);
                final ArrayList<View> contents = new ArrayList<>();

                // The page list starts empty; the two delayed runnables below each add one
                // calendar page and notify the adapter.
                final BasePageAdapter basePageAdapter = new BasePageAdapter(contents);
                viewPager.setAdapter(basePageAdapter);
                initCalendarTitle(dialog);
                // After 5 ms the start calendar is inflated and added, and the current list
                // presets it through openCalendar(start, null). If a date ends up selected, it is
                // shown in the first title label, with the month shifted to one-based (month 0
                // shows as 1).
                dialog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View content=  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar,null);
                        calendarViews[0] = (MaterialCalendarView)content.findViewById(R.id.calendarView);
                        calendarViews[0].setTag(0);
                        // The edit is not committed, so no minimum date applies and past orders'
                        // dates stay selectable.
                        calendarViews[0].state().edit().setMinimumDate(new Date());
                        calendarViews[0].setOnDateChangedListener(MyOrderFragment.this);
                        contents.add(content);
                        basePageAdapter.notifyDataSetChanged();
                        BaseFragment info =  getCurrentFragment();
                        ((MyOrderCalendarInterface)info).openCalendar(calendarViews[0],null);
                        CalendarDay startDate = calendarViews[0].getSelectedDate();
                        if(startDate != null){
                            TextView startTime = (TextView)dialog.findViewById(R.id.title_name_1);
                            startTime.setText("开始日期:"+startDate.getYear()+"-"+(startDate.getMonth()+1)+"-"+startDate.getDay());
                        }
                    }
                },5);
                // After 1000 ms the same steps add the end calendar as page 1, preset it through
                // openCalendar(null, end) and show any selected date in the second label.
                dialog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View content=  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar,null);
                        calendarViews[1] = (MaterialCalendarView)content.findViewById(R.id.calendarView);
                        calendarViews[1].setTag(1);
                        calendarViews[1].state().edit().setMinimumDate(new Date());
                        calendarViews[1].setOnDateChangedListener(MyOrderFragment.this);
                        contents.add(content);
                        basePageAdapter.notifyDataSetChanged();
                        BaseFragment info =  getCurrentFragment();
                        ((MyOrderCalendarInterface)info).openCalendar(null,calendarViews[1]);
                        CalendarDay endDate = calendarViews[1].getSelectedDate();
                        if(endDate != null){
                            TextView endTime = (TextView)dialog.findViewById(R.id.title_name_2);
                            endTime.setText("结束日期:"+endDate.getYear()+"-"+(endDate.getMonth()+1)+"-"+endDate.getDay());
                        }
                    }
                },1000);

            }
        });
    }

    /**
     * Makes the two title labels act as tabs: a click highlights the clicked label, greys the
     * other and moves the pager to its page.
     */
    protected void initCalendarTitle(View view){
        final TextView  title_name_1 = (TextView)view.findViewById(R.id.title_name_1);
        final TextView title_name_2 = (TextView)view.findViewById(R.id.title_name_2);
        title_name_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.bg_viewpager_title));
                ((TextView)v).setTextColor(getResources().getColor(R.color.c_ffffff));
                title_name_2.setBackground(null);
                title_name_2.setTextColor(getResources().getColor(R.color.c_FFB4B4B4));
                viewPager.setCurrentItem(0);
            }
        });
        title_name_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.bg_viewpager_title));
                ((TextView)v).setTextColor(getResources().getColor(R.color.c_ffffff));
                title_name_1.setBackground(null);
                title_name_1.setTextColor(getResources().getColor(R.color.c_FFB4B4B4));
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Each tab id has its own container, so replace only swaps the child in that container and
     * leaves the other lists attached. An unknown id commits an empty transaction.
     */
    public void createFragment(BaseFragment baseFragment,int id){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (id){
            case R.id.btn_install_info:
                baseFragment.setPageType(pageType);
                fragmentTransaction.replace(R.id.install_info_fragment, baseFragment);
                break;
            case R.id.btn_update_info:
                baseFragment.setPageType(pageType);
                fragmentTransaction.replace(R.id.update_info_fragment, baseFragment);
                break;
            case R.id.btn_back_info:
                baseFragment.setPageType(pageType);
                fragmentTransaction.replace(R.id.back_info_fragment, baseFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }
    /**
     * Hides the list for the current tab id; onClick calls this before it updates currentFragment,
     * so it is the previously selected list that gets hidden.
     */
    public void hideFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(getCurrentFragment());
        fragmentTransaction.commit();
    }
    public void showFragment(BaseFragment baseFragment){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(baseFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected does nothing.
        if(v.getId() != currentFragment){
            // Padding is saved and restored because setting a background drawable can replace the
            // view's padding with the drawable's own.
            int paddingTop = v.getPaddingTop();
            int paddingLeft = v.getPaddingLeft();
            int paddingRight = v.getPaddingRight();
            int paddingBottom = v.getPaddingBottom();
            ((TextView)v).setTextColor(getResources().getColor(R.color.c_474747));
            v.setBackground(getResources().getDrawable(R.drawable.btn_shadow));
            v.setPadding(paddingLeft, paddingTop, paddingRight , paddingBottom);
            // highlightedButton still holds the previous tab here, so this un-highlights it before
            // taking the new id.
            TextView oldView = (TextView)currentView.findViewById(highlightedButton);
            oldView.setTextColor(getResources().getColor(R.color.c_999999));
            oldView.setBackground(null);
            highlightedButton = v.getId();
            switch (v.getId()) {
                case R.id.btn_install_info:
                    hideFragment();
                    showFragment(installInfo);
                    break;
                case R.id.btn_update_info:
                    hideFragment();
                    // Built and attached on the first click only; later clicks just show the
                    // existing instance.
                    if(updateInfo == null) {
                        updateInfo = new UpdateInfoListFragment();
                        ((UpdateInfoListFragment) updateInfo).setTitles(titles);
                        createFragment(updateInfo,v.getId());
                    }else{
                        showFragment(updateInfo);
                    }
                    break;
                case R.id.btn_back_info:
                    hideFragment();
                    // Same lazy creation as the update list, using the back-info container.
                    if(backInfo == null) {
                        backInfo = new BackInfoListFragment();
                        ((BackInfoListFragment) backInfo).setTitles(titles);
                        createFragment(backInfo,v.getId());
                    }else {
                        showFragment(backInfo);
                    }
                    break;
                default:
                    break;
            }
            // Set last so that the hide calls above acted on the previous tab's list.
            currentFragment= v.getId() ;
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Formatted as year-month-day with a one-based month and no zero padding, and this same
        // string is passed on to the list.
        String selectedDate = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay();
        // The tag set when the calendar was built: 0 for the start calendar, 1 for the end
        // calendar.
        Integer tag = (Integer)widget.getTag();
        ((MyOrderCalendarInterface)getCurrentFragment()).onChangeDate(selectedDate,tag);
        // Any tag other than 0 is treated as the end date.
        if(tag == 0){
            TextView startTime = (TextView)dialog.findViewById(R.id.title_name_1);
            startTime.setText("开始日期:"+selectedDate);
        }else{
            TextView endTime = (TextView)dialog.findViewById(R.id.title_name_2);
            endTime.setText("结束日期:"+selectedDate);
        }
    }

    @Override
    public void titleRightClick() {
        ((MyOrderCalendarInterface)getCurrentFragment()).clearCalendar();
    }

    /**
     * Maps the current tab id to its list. It returns null for an unknown id, but currentFragment
     * only ever holds a tab id whose list has already been built.
     */
    protected BaseFragment getCurrentFragment(){
        BaseFragment bf = null;
        switch (currentFragment) {
            case R.id.btn_install_info:
                bf = installInfo;
                break;
            case R.id.btn_update_info:
                bf = updateInfo;
                break;
            case R.id.btn_back_info:
                bf = backInfo;
                break;
            default:
                break;
        }
        return bf;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards the result only to the list of the selected tab; lists on the other tabs do not
        // receive it.
        switch (currentFragment) {
            case R.id.btn_install_info:
                installInfo.onActivityResult(requestCode, resultCode, intent);
                break;
            case R.id.btn_update_info:
                updateInfo.onActivityResult(requestCode, resultCode, intent);
                break;
            case R.id.btn_back_info:
                backInfo.onActivityResult(requestCode, resultCode, intent);
                break;
            default:
                break;
        }
    }
}
