/*
 * Builds rows and tabs for three kinds of order lists selected by menuType: 0 uses the setup
 * endpoints, 1 workSheet and 2 returnGoods. getView inflates one row, numbers it, wires its cancel
 * control to a refusal dialog, and fills model, customer, comment status and creation time from
 * the row's JSON. createTab binds a ListViewPage to the list endpoint chosen by the concrete
 * subclass's simple name. It also installs a MenuClick that opens the given detail fragment with
 * the current page type in its bundle. The page type also governs cancelling, since page type 1
 * hides the cancel control.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BackInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.CancelInstallFragment;
import rtsf.root.com.rtmaster.fragment.home.CancelInstallTypeFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateInfoListFragment;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public abstract class OrderListParent extends BaseFragment {
    /**
     * Overwritten by every createTab call, so a fragment with several tabs keeps only the detail
     * click from the last one.
     */
    public MenuClick menuClick;

    public OrderListParent(int itemId) {
        super(itemId);
    }

    @Override
    public View getView(int position, final JSONObject data, int itemId, final int menuType) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View content = inflater.inflate(itemId, null);
        TextView num = (TextView) content.findViewById(R.id.item_content_num);
        // Numbers are 1-based and zero-padded below 10: position 0 gives "01", position 9 gives
        // "10" and position 99 gives "100".
        int index = position + 1;
        num.setText((index < 10 ? "0" + index : index) + "");
        // Some row layouts have no cancel view, and those rows get no refusal dialog.
        View cancel = content.findViewById(R.id.item_cancel);
        if (cancel != null) {

            //调异常页面不能拒单
            if (this.getPageType() == 1) {
                cancel.setVisibility(View.GONE);
            } else {
                // Type 2 uses CancelInstallFragment and only the returnGoods refuse endpoint;
                // every other type uses CancelInstallTypeFragment, which also receives a
                // "menuType" extra.
                if (menuType == 2) {
                    Activity target = getActivity();
                    DialogClickLinten dialogClick = new DialogClickLinten() {

                        @Override
                        public void before(OpenDialog openDialog) {
                            try {
                                // before receives the OpenDialog to add extras and must call go()
                                // itself; go() still runs after a JSONException, carrying only the
                                // extras added before the failure.
                                openDialog.addIntent("token", activity.getLoginInfo().getString("token"));
                                openDialog.addIntent("itemId", data.getString("id"));
                                switch (menuType) {
                                    case 2:
                                        openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            openDialog.go();
                        }

                        @Override
                        public void callBack() {

                        }
                    };
                    View.OnClickListener listener = new OpenDialog(target, CancelInstallFragment.class, Gravity.CENTER, dialogClick);
                    cancel.setOnClickListener(listener);
                } else {
                    Activity target = getActivity();

                    DialogClickLinten dialogClick = new DialogClickLinten() {

                        @Override
                        public void before(OpenDialog openDialog) {
                            try {
                                openDialog.addIntent("token", activity.getLoginInfo().getString("token"));
                                openDialog.addIntent("itemId", data.getString("id"));
                                // A menuType other than 0 or 1 reaches this branch with only token
                                // and itemId and no postUrl.
                                switch (menuType) {
                                    case 0:
                                        openDialog.addIntent("menuType", "0");
                                        openDialog.addIntent("postUrl", "/mobile/setup/refuseOrder");
                                        break;
                                    case 1:
                                        openDialog.addIntent("menuType", "1");
                                        openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            openDialog.go();
                        }

                        @Override
                        public void callBack() {

                        }
                    };
                    View.OnClickListener listener = new OpenDialog(target, CancelInstallTypeFragment.class, Gravity.CENTER, dialogClick);
                    cancel.setOnClickListener(listener);
                }
            }

        }

        try {
            // The order id is kept as the number view's tag so it can be read back from the row.
            num.setTag(data.getString("id"));
            TextView isComment = (TextView) content.findViewById(R.id.item_status);
            TextView cpxh = (TextView) content.findViewById(R.id.item_content_1);
            cpxh.setText("产品型号: " + data.getString("model") + "");
            TextView azxqr = (TextView) content.findViewById(R.id.item_content_2);
            String customer="";
            // isNull is true for both a missing key and JSON null, so either case shows an empty
            // customer name.
            if (!data.isNull("name")) {
                 customer = data.getString("name");
            }

            // For a menuType outside 0 to 2, the status and customer fields keep their layout
            // text.
            switch (menuType) {
                case 0:
                    if (isComment != null) {
                        setTextData(data, "is_comment_format", isComment);
                    }
                    azxqr.setText("安装需求人: " + customer);
                    break;
                case 1:
                    if (isComment != null) {
                        setTextData(data, "is_comment", isComment);
                    }
                    azxqr.setText("维修需求人: " + customer);
                    break;
                case 2:
                    if (isComment != null) {
                        setTextData(data, "is_comment", isComment);
                    }
                    azxqr.setText("退货需求人: " + customer);
                    break;
            }
            TextView fbsj = (TextView) content.findViewById(R.id.item_content_3);
            // A JSONException anywhere in this block, for example a missing "model", stops filling
            // the remaining fields, but the row is still returned.
            fbsj.setText("发布时间: " + data.getString("create_time"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return content;
    }

    /**
     * Compares the field to 未评论 exactly: a match shows 待评论 in colour c_f9516c, while any other
     * value shows 已评论 in c_FF00A5FF, and a missing key only logs.
     */
    private void setTextData(JSONObject data, String is_comment_data, TextView isComment) {
        try {
            if (data.getString(is_comment_data).equals("未评论")) {
                isComment.setText("待评论");
                isComment.setTextColor(getResources().getColor(R.color.c_f9516c));
            } else {
                isComment.setText("已评论");
                isComment.setTextColor(getResources().getColor(R.color.c_FF00A5FF));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected ListViewPage createTab(XListView listView, PtrClassicFrameLayout ptrFrame,
                                     Class cls, int pageNum,int resourceId) {
        // The list page receives the host activity, this fragment and the row layout resourceId.
        ListViewPage tab = new ListViewPage(this.activity, listView, ptrFrame, this, resourceId);
        String className = this.getClass().getSimpleName();
        MenuClick detailClick = new MenuClick(this.activity, cls, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                // getPageType is read when the item is clicked, and it travels under "cache",
                // which is the key MenuActivity reads back as the page type.
                menuClick.addBundle("cache", getPageType());
                menuClick.go(null);
            }

            @Override
            public void callBack() {

            }
        });
        menuClick = detailClick;
        // Matching is on the runtime subclass's simple name; a subclass with any other name gets
        // neither a post URL nor a button title.
        if (className.equals(InstallInfoListFragment.class.getSimpleName())) {
            // The button title 拒单 is set only when cls is the detail fragment that matches the
            // list.
            if (cls.getName().equals(InstallDetailFragment.class.getName())) {
                detailClick.setButtonTitle("拒单");
            }
            tab.setPostUrl("/mobile/setup/lists", pageNum, null);
        } else if (className.equals(UpdateInfoListFragment.class.getSimpleName())) {
            if (cls.getName().equals(UpdateDetailFragment.class.getName())) {
                detailClick.setButtonTitle("拒单");
            }
            tab.setPostUrl("/mobile/workSheet/lists", pageNum, null);
        } else if (className.equals(BackInfoListFragment.class.getSimpleName())) {
            if (cls.getName().equals(BackDetailFragment.class.getName())) {
                detailClick.setButtonTitle("拒单");
            }
            tab.setPostUrl("/mobile/returnGoods/lists", pageNum, null);
        }

        // Item clicks are wired only when a detail class was given.
        if (cls != null) {
            listView.setOnItemClickListener(detailClick);
        }
        return tab;
    }

}
