/*
 * Base for content fragments. Each subclass passes a layout resource id to the constructor, and
 * onCreateView inflates it and hands the view to initPage. It also keeps the host cast to
 * BaseActivity, a page type and a free parameter set before display, and no-op hooks (getView row
 * builders, titleRightClick, activityCall) for subclasses to override.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public abstract class BaseFragment extends Fragment {
    private int itemId;
    public BaseActivity activity;
    public FragmentCaLLBack callBack;

    public BaseFragment(int itemId){
        this.itemId=itemId;
    }

    /**
     * Defaults to 0 when the host never sets it.
     */
    private int pageType = 0;

    public void setPageType(int pageType){
        this.pageType = pageType;
    }

    public int getPageType(){
        return this.pageType;
    }


    private Object parameter;

    public void setParameter(Object parameter){
        this.parameter=parameter;
    }

    public Object getParameter(){
        return this.parameter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(this.itemId, container, false);
        initPage(view);
        return view;
    }

    protected abstract void initPage(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) getActivity();
    }

    public View getView(int position, int itemId){
        return null;
    }
    public View getView(int position, JSONObject data, int itemId){
        return null;
    }
    public View getView(int position, JSONObject data, int itemId, int menuType){return null;}
    public void titleRightClick(){}

    public void activityCall() {}
}
