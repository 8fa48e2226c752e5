/*
 * Calendar filter contract: preset two calendars, accept a picked date with a type, reload, and
 * clear the range.
 */
package rtsf.root.com.rtmaster.listen;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public interface MyOrderCalendarInterface {
    void openCalendar(MaterialCalendarView startCalendar, MaterialCalendarView endCalendar);

    void onChangeDate(String date, int type);

    void refreshData();

    void clearCalendar();
}
