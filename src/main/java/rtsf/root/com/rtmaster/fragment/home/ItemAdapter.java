/*
 * Backs a list of strings with rows built by the owning fragment: getView asks the fragment for a
 * row for the position and layout id, and inflates that layout unattached only when the fragment
 * returns null. The strings only supply the count and getItem, and convertView is never reused.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * Lists plain entries. Each row comes from the owning fragment's getView(position, layout); where
 * the fragment gives none, the layout itself is inflated.
 */
public class ItemAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private BaseFragment bf;
    private int viewId;

    public ItemAdapter(Context context, List<String> items, BaseFragment baseFragment, int viewId) {
        this.context = context;
        this.items = items;
        this.bf = baseFragment;
        this.viewId = viewId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bf.getView(position, viewId);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewId, parent, false);
        }
        return view;
    }
}
