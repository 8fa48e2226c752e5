/*
 * Shows a paged list of messages fetched from "/mobile/user/listMessage". It supports pull-down
 * refresh on the outer frame and load-more from the list footer. initPage wires the adapter and
 * both handlers, then after a short delay opens a loading popup and loads the first page. The
 * field page is shared state: onRefreshBegin resets it to 1, onLoadMore increments it, and
 * loadData sends whatever value it holds. The response callback stops both indicators and fills
 * messages. It turns load-more off when the server reports failure, returns no data, or returns
 * fewer than pageSize rows.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.view.View;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class MessageFragment extends BaseFragment implements PtrHandler,XListView.IXListViewListener{

    private View view;
    /**
     * One-based page number sent with each request; only refresh (reset to 1) and load-more
     * (increment) change it, always before loadData runs.
     */
    private int page = 1;
    private BackgroundDarkPopupWindow popupWindow;
    /**
     * Rows shown by the adapter; a full refresh swaps in a new array, so the adapter must be
     * handed the new reference then.
     */
    private JSONArray messages = new JSONArray();
    private  PtrClassicFrameLayout ptrFrame;
    private XListView listView;
    private MessageAdapter messageAdapter;
    /**
     * Rows requested per page; a reply shorter than this is treated as the last page.
     */
    private int pageSize = 10;

    public MessageFragment() {
        super(R.layout.message);
    }

    @Override
    protected void initPage(View view) {
        this.view = view;
        ptrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.ultra_ptr_frame);
        messageAdapter = new MessageAdapter(getActivity(),messages);
        listView = (XListView)view.findViewById(R.id.message_listview);
        listView.setAdapter(messageAdapter);
        listView.setPullLoadEnable(true);
        // The list's own pull-to-refresh is off because refresh comes from ptrFrame, which is why
        // onRefresh has no body.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        ptrFrame.setPtrHandler(this);
        // Posted to the view's queue with a 10 ms delay, so the popup and first request run after
        // initPage has returned.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow = DialogUtil.openLoading(activity,MessageFragment.this.view);
                loadData(1);
            }
        },10);
    }

    /**
     * freshType 1 rebuilds the list (first load or pull refresh) and 2 appends the next page; the
     * request is asynchronous, so synchronized covers only building and launching it, not the
     * callback.
     */
    protected synchronized void loadData(final int freshType){
        HashMap<String,Object> postData = new HashMap<String,Object>();
        try {
            // If the token lookup throws, page and rows are also skipped and the request is still
            // sent with the map as it stands.
            postData.put("token",activity.getLoginInfo().getString("token"));
            postData.put("page",page);
            postData.put("rows",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPostClient postClient = new HttpPostClient("/mobile/user/listMessage", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                // Stops both the footer and the header indicator, whichever of them started this
                // load.
                stop();
                try {
                    if(popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    // Cleared before the status check, so a refresh that the server rejects leaves
                    // the list empty.
                    if(freshType == 1){
                        messages = new JSONArray();
                    }
                    if(status == 1){
                        JSONArray data = null;
                        if(!resultJson.isNull("data")){
                            data = resultJson.getJSONArray("data");
                        }
                        if(data!=null){
                            for(int i = 0 ; i < data.length() ; i++ ){
                                messages.put(data.getJSONObject(i));
                            }
                            // With pageSize 10, a reply of 7 rows disables load-more, while 10
                            // rows keeps it on and the next onLoadMore asks for page + 1.
                            if(data.length() < pageSize){
                                listView.setPullLoadEnable(false);
                            }
                        }else{
                            listView.setPullLoadEnable(false);
                        }
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                    // Only the refresh path needs setItemList, because appends go into the same
                    // array object last passed to the adapter.
                    if(freshType == 1){
                        messageAdapter.setItemList(messages);
                    }
                    messageAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Nothing was added, so the next load-more asks for this page again.
                    if(freshType == 2){
                        page--;
                    }
                }

            }
        });
        postClient.execute(postData);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Load-more is re-enabled because an earlier short or failed page may have turned it off.
        page = 1;
        listView.setPullLoadEnable(true);
        loadData(1);
    }
    /**
     * Called at the start of every response, so neither indicator stays spinning after a reply.
     */
    public void stop(){
        listView.stopLoadMore();
        ptrFrame.refreshComplete();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the catch block in loadData steps it back when
        // the reply cannot be parsed.
        page++;
        loadData(2);
    }
}
