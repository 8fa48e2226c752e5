/*
 * Robolectric tests of the "my orders" screen, a MenuActivity hosting MyOrderFragment. The first
 * test filters the first list by start and end days picked on two calendars inside a popup, then
 * clears the filter with the title button. The second test opens the fourth list, taps a finished
 * return and checks its detail page. Row lists and their ids are read through CancelTest's
 * helpers, and each step waits for an exact id string before it acts.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;

public class MyOrderTest extends AppTestBase {

    @Test
    public void dateRangeFromPopupFiltersListAndClearBringsAllBack() throws Exception {
        MenuActivity menu = openMyOrders();
        View root = menu.getWindow().getDecorView();
        // Unfiltered, the first list shows 1008 then 1007; the filter and clear steps compare
        // against this.
        await(() -> CancelTest.ids(CancelTest.lists(menu).get(0)).equals("[1008, 1007]"));

        click(root, R.id.myorder_asc_desc);
        // Lets main-looper tasks due within 1.1 s run before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View dialog = popup.getContentView();
        // Page 0 is the first calendar found in the dialog's view tree; the second calendar, page
        // 1, is picked after tapping title_name_2.
        pick(dialog, 0, CalendarDay.from(2026, 11, 3));
        click(dialog, R.id.title_name_2);
        pick(dialog, 1, CalendarDay.from(2026, 11, 4));
        // The titles show the month one higher than the value passed to CalendarDay.from, as these
        // texts expect for 11.
        assertEquals("开始日期:2026-12-3", ((TextView) dialog.findViewById(R.id.title_name_1)).getText().toString());
        assertEquals("结束日期:2026-12-4", ((TextView) dialog.findViewById(R.id.title_name_2)).getText().toString());
        click(dialog, R.id.calendar_sure);
        // With the two-day range applied, only 1008 remains.
        await(() -> CancelTest.ids(CancelTest.lists(menu).get(0)).equals("[1008]"));

        // menu_button carries the "清除筛选" title passed in openMyOrders; tapping it brings both rows
        // back.
        click(root, R.id.menu_button);
        await(() -> CancelTest.ids(CancelTest.lists(menu).get(0)).equals("[1008, 1007]"));
    }

    @Test
    public void finishedReturnShowsStatusAndStarsWithoutButtons() throws Exception {
        MenuActivity menu = openMyOrders();
        click(menu.getWindow().getDecorView(), R.id.btn_back_info);
        // Tapping btn_back_info makes a fourth list; it is ready once it holds 3006 then 3005.
        await(() -> CancelTest.lists(menu).size() == 4
                && CancelTest.ids(CancelTest.lists(menu).get(3)).equals("[3006, 3005]"));
        XListView finished = CancelTest.lists(menu).get(3);
        ListAdapter adapter = finished.getAdapter();
        // Adapter position 1 is tapped, with position and id both 1.
        finished.performItemClick(adapter.getView(1, null, finished), 1, 1);

        Activity detail = followStarted(menu).get();
        View view = detail.getWindow().getDecorView();
        // Waiting for either name ends the wait as soon as any detail is bound, so the next
        // assertion can tell which row was opened.
        await(() -> showsText(view, "杨帆") || showsText(view, "冯晨"));
        assertEquals("冯晨", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.myorder_status).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.install_save).getVisibility());
        LinearLayout stars = (LinearLayout) view.findViewById(R.id.myorder_about);
        // Child 0 is skipped; children 1 to 3 must have a BitmapDrawable background and any later
        // child must not.
        for (int i = 1; i < stars.getChildCount(); i++) {
            // the red_star picture lights as many stars as the stand-in's star (3)
            assertEquals(i <= 3, stars.getChildAt(i).getBackground() instanceof BitmapDrawable);
        }
        // A finished return leaves the title button with empty text.
        assertEquals("", ((TextView) view.findViewById(R.id.menu_button)).getText().toString());
    }

    private MenuActivity openMyOrders() throws Exception {
        // A stored login comes first, then the screen opens with the same extra the side menu
        // passes.
        storeLogin();
        // as the side menu's MenuClick opens it: title button "清除筛选"
        return openMenu(MyOrderFragment.class, new Intent().putExtra("buttonTitle", "清除筛选"));
    }

    /** Shows the month of the day on the popup's calendar of that page and clicks the day. */
    private void pick(View dialog, int page, CalendarDay day) throws Exception {
        List<View> found = new ArrayList<>();
        // find collects calendars depth first, so page is the calendar's position in layout order.
        find(dialog, MaterialCalendarView.class, found);
        MaterialCalendarView calendar = (MaterialCalendarView) found.get(page);
        calendar.setCurrentDate(day);
        // setCurrentDate moves the calendar to the day's month; the 500 ms idle lets that page
        // change run before day views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<View> days = new ArrayList<>();
        // DayView is loaded by name and its getDate is called through reflection with
        // setAccessible.
        find(calendar, Class.forName("com.prolificinteractive.materialcalendarview.DayView"), days);
        for (View v : days) {
            Method getDate = v.getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            // Only a visible day view with the same date is clicked; a hidden match is passed
            // over, and if none fits, the AssertionError names the day.
            if (day.equals(getDate.invoke(v)) && v.getVisibility() == View.VISIBLE) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no day view for " + day);
    }

    /**
     * Depth-first search: a matching view is added and its children are not searched, so nested
     * matches are not collected.
     */
    private static void find(View view, Class<?> cls, List<View> found) {
        if (cls.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), cls, found);
            }
        }
    }
}
