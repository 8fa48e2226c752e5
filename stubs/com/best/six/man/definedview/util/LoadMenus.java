// Stand-in for the outside library com.best.six.man.definedview: LoadMenus, the page data (title) of
// each screen MenuActivity hosts, read from the app's assets/menus.json (class name -> {"title": ...}).
package com.best.six.man.definedview.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadMenus {
    private static JSONObject menus;

    /**
     * The entries of className in menus.json, e.g. "title"; empty when the class has none.
     */
    public static HashMap<String, String> getMenu(String className, Context context) {
        HashMap<String, String> data = new HashMap<String, String>();
        JSONObject menu = load(context).optJSONObject(className);
        if (menu != null) {
            Iterator<String> keys = menu.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, menu.optString(key));
            }
        }
        return data;
    }

    private static synchronized JSONObject load(Context context) {
        if (menus == null) {
            try {
                InputStream in = context.getAssets().open("menus.json");
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    menus = new JSONObject(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new JSONObject();
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
        return menus;
    }
}
