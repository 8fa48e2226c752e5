/*
 * Static helpers read the XListViews on a two-tab pager and their row ids and row views, tap rows,
 * and pass an activity's result back to the screen that started it. uploadPhoto drives a whole
 * gallery upload through the dialog host and returns the id the backend recorded. Rows are read
 * through the adapter that HeaderViewListAdapter wraps, so header and footer views are not counted
 * as rows.
 */
package rtsf.root.com.rtmaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import rtsf.root.com.rtmaster.activity.DialogActivity;

/** Helpers shared by the order tests: the home lists, row taps, photo slots and the stand-in's orders. */
abstract class OrderTestBase extends AppTestBase {

    /** The list of tab 0 or 1 of the two-tab list (item_view_pager) inside container. */
    protected static XListView list(View container, int page) {
        // Child index page of the pager is taken as that tab, and its XListView is found by
        // item_listview.
        ViewPager pager = (ViewPager) container.findViewById(R.id.item_pager);
        return (XListView) pager.getChildAt(page).findViewById(R.id.item_listview);
    }

    protected static List<String> ids(XListView list) throws Exception {
        // Unwrapping the HeaderViewListAdapter leaves only data rows; each must be a JSONObject,
        // and its "id" is collected in order, with a missing id making getString throw
        // JSONException.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((JSONObject) rows.getItem(i)).getString("id"));
        }
        return ids;
    }

    protected static View row(XListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row view rather than reuse one on
        // screen.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** Taps row i and returns the intent its MenuClick started. */
    protected static Intent tap(Activity from, XListView list, int i) {
        // Position and id are both the data index i; peek leaves the started intent queued so
        // later helpers can still take it.
        list.performItemClick(row(list, i), i, i);
        return shadowOf(from).peekNextStartedActivity();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the result the finished screen set to the screen that started it. */
    protected static void returnResult(Activity from, Intent started, Activity finished) {
        // The result code and data are whatever finished set through setResult.
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Photo slot -> TakePictureFragment "从相册选择" -> gallery pick; returns the stand-in's id of the upload. */
    protected String uploadPhoto(Activity screen, int slot) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen.getWindow().getDecorView(), slot);
        // Peeked, not taken, so followStarted can still build the dialog from it and returnResult
        // can answer the same intent.
        Intent dialogIntent = shadowOf(screen).peekNextStartedActivity();
        DialogActivity dialog = this.<DialogActivity>followStarted(screen).get();
        // picture_list is the gallery choice; once its result is handed back, the screen starts
        // the picker read below.
        click(dialog.getWindow().getDecorView(), R.id.picture_list);
        returnResult(screen, dialogIntent, dialog);
        File img = File.createTempFile("photo", ".jpg");
        img.deleteOnExit();
        // A 64×48 RGB JPEG in a temp file is the picked image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", img);
        // Clearing toasts makes the wait end only on a toast raised after the pick; its text is
        // not checked here.
        ShadowToast.reset();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        JSONArray uploads = backend.state().getJSONArray("uploads");
        // The newest uploads entry is taken as this upload's; get().toString() reads the id
        // whether it is stored as a number or a string.
        return uploads.getJSONObject(uploads.length() - 1).get("id").toString();
    }
}
