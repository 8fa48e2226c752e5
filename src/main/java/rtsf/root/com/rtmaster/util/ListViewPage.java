/*
 * Drives a paged list: pull-down refresh from a PtrClassicFrameLayout and pull-up load-more from
 * an XListView both call loadData. loadData posts the filter and page number to postUrl through
 * HttpPostClient and merges the returned JSON rows into the array shown by ItemContentAdapter. The
 * httpstatus flag lets only one request run at a time. Each reply the callback handles ends in
 * onLoad, which stops the loading animation and both pull indicators. setPostUrl stores the filter
 * and starts the first load, so start and end times must be set before it to be included.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.home.ItemContentAdapter;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * 方法功能：给定URL地址，XListView,返回适配好XListView自动加载更多
 */

public class ListViewPage implements XListView.IXListViewListener, PtrHandler {

    private PtrClassicFrameLayout ptrFrame;

    //定义数据
    private Context context;
    private XListView listView;
    private ItemContentAdapter itemAdapter = null;
    /**
     * This array is shared with the adapter. Load-more appends to it in place, so
     * notifyDataSetChanged is enough, while refresh swaps in a new array through setItems.
     */
    private JSONArray items = new JSONArray();
    private String postUrl;
    private String startTime;
    private String endTime;
    private String orderMethod;
    private int status;
    /**
     * The page number starts at 1 and is sent with each request; rows is the page size.
     */
    private int page = 1;

    private int rows = 5;
    private ImageView loadingView;
    private AnimationDrawable animat;
    /**
     * True while no request is in flight. It is set back to true only when the callback runs.
     */
    private boolean httpstatus = true;

    public ListViewPage(Context context, XListView listView, PtrClassicFrameLayout ptrFrame, BaseFragment bf, int itemXml) {
        this.context = context;
        this.listView = listView;
        this.ptrFrame = ptrFrame;
        this.listView.setPullLoadEnable(true);
        // The list's own pull-to-refresh is turned off because the PtrFrame handles pull-down.
        this.listView.setPullRefreshEnable(false);
        this.itemAdapter = new ItemContentAdapter(context, items, bf, itemXml);
        listView.setXListViewListener(this);
        listView.setAdapter(this.itemAdapter);

        // The ptrFrame's parent must be a RelativeLayout containing R.id.loading, and that view's
        // drawable must be an AnimationDrawable, or the casts fail.
        loadingView = (ImageView) ((RelativeLayout) ptrFrame.getParent()).findViewById(R.id.loading);
        animat = (AnimationDrawable) loadingView.getDrawable();
        //执行动画
        animat.start();
        ptrFrame.setPtrHandler(this);
    }

    public void setPostUrl(String postUrl, int status, String orderMethod) {
        this.postUrl = postUrl;
        this.status = status;
        this.orderMethod = orderMethod;
        // freshType 0 is the first load, and it replaces the items just like a refresh.
        loadData(0);
    }

    //获得开始时间
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    //得到结束时间
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * 方法功能：刷新该界面的所有内容
     * 参数说明：无
     * 返回结果说明：刷新界面内容重新执行网络请求获取数据
     */
    @Override
    public void onRefresh() {
        page = 1;
        loadData(1);
    }

    /**
     * 方法功能：上拉加载当前界面数据
     * 参数说明：无
     * 返回结果说明：刷新界面数据上拉更多
     */
    @Override
    public void onLoadMore() {
        page++;
        loadData(2);
    }

    /**
     * 方法功能：刷新页面并停止刷新和加载
     * 参数说明：无
     * 返回结果说明：停止局部刷新和加载动画
     */
    private void onLoad() {
        // The spinner is visible only until the first reply. Later loads rely on the pull
        // indicators.
        if (loadingView.getVisibility() == View.VISIBLE) {
            animat.stop();
            loadingView.setVisibility(View.GONE);
        }
        listView.stopLoadMore();
        ptrFrame.refreshComplete();
    }

    /**
     * 方法功能：按当前条件请求列表数据
     * 参数说明：freshType 0 初次加载，1 刷新，2 加载更多
     */
    public synchronized void loadData(final int freshType) {

        // A request already in flight blocks this one with a toast.
        if (!httpstatus) {
            Toast toast = Toast.makeText(context, "数据正在加载请耐心等待。。。", Toast.LENGTH_LONG);
            toast.show();
            // No request is sent, so the page onLoadMore advanced is given back.
            if (freshType == 2) {
                page--;
            }
        } else {
            httpstatus = false;
            // The context must be a BaseActivity. A missing token throws JSONException, which
            // skips the remaining fields, but the request is still sent.
            JSONObject loginInfo = ((BaseActivity) context).getLoginInfo();
            HashMap<String, Object> postData = new HashMap<String, Object>();
            try {
                postData.put("token", loginInfo.getString("token"));
                postData.put("status", status);
                // The same status value is sent under both "status" and "type".
                postData.put("type", status);
                postData.put("page", page);
                postData.put("rows", rows);
                if (startTime != null) {
                    // The yyyy-MM-dd string is parsed at local midnight and divided by 1000 to get
                    // Unix seconds. An unparsable start time skips end_time, but the request is
                    // still sent.
                    postData.put("start_time", dateFormat(startTime).getTime() / 1000);
                }
                if (endTime != null) {
                    postData.put("end_time", dateFormat(endTime).getTime() / 1000);
                    System.out.println(postData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            HttpPostClient postClient = new HttpPostClient(postUrl,
                    new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            httpstatus = true;
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                if (freshType == 1 || freshType == 0) {
                                    // Refresh and first load start from an empty array before the
                                    // status is checked; load-more keeps appending to the existing
                                    // one.
                                    items = new JSONArray();
                                }
                                if (status == 1) {
                                    if (!resultJson.isNull("data")) {
                                        JSONArray data = resultJson.getJSONArray("data");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject item = data.getJSONObject(i);
                                            items.put(item);
                                        }
                                        // A full page means more rows may exist. With rows at 5, a
                                        // reply of 5 items keeps load-more on, while 3 items turns
                                        // it off.
                                        if (data.length() >= rows) {
                                            listView.setPullLoadEnable(true);
                                        } else {
                                            listView.setPullLoadEnable(false);
                                        }
                                    } else {
                                        listView.setPullLoadEnable(false);
                                    }

                                    if (freshType == 1 || freshType == 0) {
                                        // The new array must be handed to the adapter, which still
                                        // holds the old one.
                                        itemAdapter.setItems(items);
                                    }
                                    itemAdapter.notifyDataSetChanged();
                                } else {
                                    // A non-success reply shows the server's msg and leaves the
                                    // displayed list unchanged.
                                    Toast toast = Toast.makeText(context, resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onLoad();
                        }
                    });
            postClient.execute(postData);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull-down starts only when the content is scrolled to its top, per the library's
        // default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Does the same as onRefresh: returns to page 1 and replaces the items.
        page = 1;
        loadData(1);
    }


    public Date dateFormat(String d) throws ParseException {
        // A new formatter is created on each call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(d);
    }
}
