/*
 * Adapts a JSON array of message objects to list rows. Each row reuses convertView or inflates
 * message_item, then fills its title, content and time views from the object at that position.
 * setItemList only swaps the array, so the caller must call notifyDataSetChanged for the list to
 * redraw.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;

/**
 * Draws each message of the list: title, content and time.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private JSONArray itemList;

    public MessageAdapter(Context context, JSONArray itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public void setItemList(JSONArray itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null instead of throwing when the position is out of range.
        return itemList.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        }
        JSONObject message = itemList.optJSONObject(position);
        // A non-object entry leaves the row untouched, so a recycled view keeps its old texts;
        // missing keys show as empty text through optString.
        if (message != null) {
            ((TextView) view.findViewById(R.id.message_title)).setText(message.optString("title"));
            ((TextView) view.findViewById(R.id.message_content)).setText(message.optString("content"));
            ((TextView) view.findViewById(R.id.message_time)).setText(message.optString("create_time"));
        }
        return view;
    }
}
