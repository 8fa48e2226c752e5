/*
 * Builds a two-page pager of proceeds lists, each an ItemAdapter over three string entries that
 * uses the proceeds_list row layout. getView supplies row views: it picks a layout by id and
 * writes the row's position as a two-digit order number. For installing rows it also wires the
 * cancel button to open a dialog.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Color;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class InstallProceedsFragment extends BaseFragment{


    public InstallProceedsFragment() {
        super(R.layout.myproceeds);
    }

    @Override
    protected void initPage(View view) {
        final ViewPager itemViewPager = (ViewPager)view.findViewById(R.id.item_pager);
        ArrayList<View> contents = new ArrayList<>();
        // Each page is inflated separately, so each owns its own ListView and adapter. The
        // fragment passes itself so the adapter can ask it for rows.
        for (int i = 0;i<2;i++){
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content,null);
            ListView listView = (ListView)content.findViewById(R.id.item_listview);
            List<String > items = new ArrayList<>();
            items.add("1");
            items.add("1");
            items.add("1");
            ItemAdapter itemAdapter = new ItemAdapter(getActivity(),items,this, R.layout.proceeds_list);
            listView.setAdapter(itemAdapter);
            contents.add(content);
        }
        BasePageAdapter basePageAdapter = new BasePageAdapter(contents,null);
        itemViewPager.setAdapter(basePageAdapter);
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        PagerTitleStrip pagerTitle = (PagerTitleStrip)view.findViewById(R.id.item_pager_title);
        // The title strip above the pages gets white text.
        pagerTitle.setTextColor(Color.WHITE);
    }

    @Override
    public View getView(int index, int viewId) {
        View content = null;
        // Layout ids outside the three cases leave content null, so the caller receives null.
        switch (viewId) {
            case R.layout.item_content:
                content = LayoutInflater.from(getActivity()).inflate(R.layout.item_content, null);
                TextView num = (TextView) content.findViewById(R.id.item_content_num);
                // Numbers are 1-based and padded to two digits. Index 4 gives 5, shown as "05";
                // index 9 gives 10, shown as "10"; from index 99 three digits appear.
                int orderNum = index + 1;
                num.setText(((orderNum) < 10 ? "0" + orderNum : orderNum) + "");
                break;
            case R.layout.installing:
                content = LayoutInflater.from(getActivity()).inflate(R.layout.installing, null);
                TextView num1 = (TextView) content.findViewById(R.id.item_content_num);
                int orderNum2 = index + 1;
                num1.setText((orderNum2 < 10 ? "0" + orderNum2 : orderNum2) + "");
                // Only installing rows get a cancel action, and each inflated row gets its own new
                // OpenDialog listener.
                View cancel = content.findViewById(R.id.item_cancel);
                // The cancel button opens CancelInstallFragment centred through OpenDialog.
                cancel.setOnClickListener(new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER));
                break;
            case R.layout.installe_finish:
                content = LayoutInflater.from(getActivity()).inflate(R.layout.installe_finish, null);
                TextView num2 = (TextView) content.findViewById(R.id.item_content_num);
                int orderNum3 = index + 1;
                num2.setText((orderNum3 < 10 ? "0" + orderNum3 : orderNum3) + "");
                break;

        }
        return content;
    }
}
