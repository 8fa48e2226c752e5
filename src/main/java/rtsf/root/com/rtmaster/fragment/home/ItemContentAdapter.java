/*
 * Adapts a JSONArray of objects to a list and asks the owning fragment to build every row. getView
 * uses the four-argument getView with a trailing 0, 1 or 2 for InstallInfoListFragment,
 * UpdateInfoListFragment and BackInfoListFragment respectively. Any other fragment gets the
 * three-argument form.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import rtsf.root.com.rtmaster.base.BaseFragment;

public class ItemContentAdapter extends BaseAdapter {

    private JSONArray items;
    private Context context;
    private BaseFragment bf;
    private int viewId;

    /**
     * Swaps the backing array. As with any BaseAdapter, the list shows the new data only after it
     * is told the data changed.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Leaves bf null and viewId zero, while getView calls through bf.
     */
    public ItemContentAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;
    }

    public ItemContentAdapter(Context context, JSONArray items, BaseFragment baseFragment, int viewId) {
        this.items = items;
        this.bf = baseFragment;
        this.context = context;
        this.viewId = viewId;

    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, after printing the trace, when the array cannot return the element at this
        // position.
        Object o = null;
        try {
            o = items.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids follow list order rather than the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call asks the fragment for a new row. A JSONException,
        // such as an element that is not an object, yields a null row.
        View view = null;
        try {
            if (bf instanceof InstallInfoListFragment) {
                view = bf.getView(position, items.getJSONObject(position), viewId, 0);
            } else if (bf instanceof UpdateInfoListFragment) {
                view = bf.getView(position, items.getJSONObject(position), viewId, 1);

            } else if (bf instanceof BackInfoListFragment) {
                view = bf.getView(position, items.getJSONObject(position), viewId, 2);
            } else {
                view = bf.getView(position, items.getJSONObject(position), viewId);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
