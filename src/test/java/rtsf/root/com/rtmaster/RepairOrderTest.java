/*
 * Repair order tests either open the list from HomeActivity or open the check screen
 * (UpdateDetailCheckFragment in a MenuActivity) directly. They read the order's status, pay method
 * and QR back through order("workSheet", id). finishWith takes the save button through its checks
 * in turn (photos, product code, then the payment popup) and builds the page started with a "key"
 * extra. Popups are found among the window manager's root views. Video frames come from
 * ShadowMediaMetadataRetriever, keyed by URL, and one test swaps the default uncaught-exception
 * handler, restoring it in finally.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragment;

public class RepairOrderTest extends AppTestBase {

    @Test
    public void acceptsAndFinishesWithCash() throws Exception {
        HomeActivity home = openHome();
        click(home.getWindow().getDecorView(), R.id.btn_update_info);
        // The row exists once a TextView tagged 2001 is bound inside a ListView.
        await(() -> row(home, "2001") != null);
        View row = row(home, "2001");
        ListView list = (ListView) row.getParent();
        // getPositionForView gives the row's adapter position, counting any header views.
        list.performItemClick(row, list.getPositionForView(row), 0);

        Activity detail = followStarted(home).get();
        await(() -> showsText(detail.getWindow().getDecorView(), "RT-KX200 净水器"));
        click(detail.getWindow().getDecorView(), R.id.install_save);
        await(detail::isFinishing);
        // Accepting moves the order to status 2; finishing with cash moves it to 3 with pay_method
        // "3".
        assertEquals(2, order("workSheet", "2001").getInt("status"));

        Activity check = followStarted(detail).get();
        Activity money = finishWith(check, R.id.xianjin);
        JSONObject order = order("workSheet", "2001");
        assertEquals(3, order.getInt("status"));
        assertEquals("3", order.getString("pay_method"));
        // The money page shows 135.50 for this order.
        assertEquals("135.50", ((TextView) money.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void faultPopupStopsAtThreePicks() throws Exception {
        Activity check = openCheck("2003");
        click(check.getWindow().getDecorView(), R.id.update_add);
        await(() -> popupWithText("不通电") != null);
        View popup = popupWithText("不通电");
        assertTrue(showsText(popup, "水路故障") && showsText(popup, "整机故障"));
        for (String fault : new String[]{"不通电", "漏水", "异响", "其他"}) {
            // Each click finds the TextView with exactly that text inside the popup; the fourth
            // pick is expected to be refused.
            find(popup, t -> fault.equals(t.getText().toString())).performClick();
        }
        awaitToast("故障情况只能选择3个");
        String picks = ((TextView) check.findViewById(R.id.checkContent)).getText().toString();
        // Only the first three picks reach checkContent.
        assertTrue(picks.contains("不通电") && picks.contains("漏水") && picks.contains("异响") && !picks.contains("其他"));
    }

    @Test
    public void weixinFinishOpensTheQrPage() throws Exception {
        Activity check = openCheck("2005");
        Activity qr = finishWith(check, R.id.weixin);
        JSONObject order = order("workSheet", "2005");
        assertEquals(3, order.getInt("status"));
        assertEquals("2", order.getString("pay_method"));
        // Finishing with weixin sets pay_method "2", and the QR page receives the order's pay_qr
        // as qrCodeUrl.
        assertEquals(order.getString("pay_qr"), qr.getIntent().getStringExtra("qrCodeUrl"));
        await(() -> ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);
    }

    @Test
    public void saveWhenTheOrderDidNotLoadSaysSo() throws Exception {
        Activity check = openCheck("2999"); // no such order: the view answers status 0
        settle();
        // Photos and a code are supplied so that save gets past its input checks.
        uploadFourPhotos(check);
        type(check.getWindow().getDecorView(), R.id.mechanic_code, "SN-0001");
        click(check.getWindow().getDecorView(), R.id.install_save);
        awaitToast("订单信息未加载");
    }

    @Test
    public void situationVideoAndPictureEachShowTheirFrame() throws Exception {
        String video = "http://server.example/uploads/video/v2003.mp4";
        String picture = "http://server.example/uploads/video/p2003.mp4";
        order("workSheet", "2003").put("situation_video", video).put("situation_picture", picture);
        // Frames are registered at time 1 for each URL with empty headers; widths 10 and 20 tell
        // which frame landed in which ImageView.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video, new HashMap<>()), 1,
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(picture, new HashMap<>()), 1,
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        Activity check = openCheck("2003");
        await(() -> frameWidth(check, R.id.iv_video) == 10 && frameWidth(check, R.id.iv_img) == 20);

        // A video that can't be read leaves its preview out; the app keeps running.
        String broken = "http://server.example/uploads/video/v2005.mp4";
        order("workSheet", "2005").put("situation_video", broken);
        // addException makes reading this URL throw.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken, new HashMap<>()),
                new IllegalStateException("connection reset"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that no thread catches go into crashes; finally puts the previous handler
        // back so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Activity check2 = openCheck("2005");
            // The name 高明 shows the order loaded, and settle lets pending work run before crashes
            // are counted.
            await(() -> "高明".equals(((TextView) check2.findViewById(R.id.name)).getText().toString()));
            settle();
            assertEquals(0, crashes.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    private static int frameWidth(Activity check, int id) {
        Drawable frame = ((ImageView) check.findViewById(id)).getDrawable();
        // Returns 0 until a bitmap is set, so the wait cannot pass early.
        return frame instanceof BitmapDrawable ? ((BitmapDrawable) frame).getBitmap().getWidth() : 0;
    }

    /** The check screen of an order in progress, opened as the list's MenuClick opens it. */
    private Activity openCheck(String id) throws Exception {
        storeLogin();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // itemId picks the order the fragment loads.
        return openMenu(UpdateDetailCheckFragment.class, new Intent().putExtra("itemId", id));
    }

    /** Four photos from the gallery, the product code, then save and the given payment choice; the next page. */
    private Activity finishWith(Activity check, int payment) throws Exception {
        View screen = check.getWindow().getDecorView();
        // Waits for the model text, i.e. for the order to load, before save is tried.
        await(() -> ((TextView) check.findViewById(R.id.model)).getText().length() > 0);
        click(screen, R.id.install_save);
        // Save first asks for photos, then for the product code, and only then shows the payment
        // popup; each toast confirms which check was reached.
        awaitToast("请上传换配件前照片");
        uploadFourPhotos(check);
        click(screen, R.id.install_save);
        awaitToast("请填写产品编码");
        type(screen, R.id.mechanic_code, "SN-0001");
        click(screen, R.id.install_save);
        // The payment popup is recognised by its 现金 option.
        await(() -> popupWithText("现金") != null);
        View pay = popupWithText("现金");
        pay.findViewById(payment).performClick();
        pay.findViewById(R.id.sure).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each intent, so ones without the "key" extra are dropped
        // until that page's intent appears; the one-element array carries it out of the lambda.
        await(() -> (next[0] = shadowOf(check).getNextStartedActivity()) != null && next[0].hasExtra("key"));
        return Robolectric.buildActivity(MenuActivity.class, next[0]).setup().get();
    }

    /** The four photo slots filled from the gallery. */
    private void uploadFourPhotos(Activity check) throws Exception {
        View screen = check.getWindow().getDecorView();
        // One temp JPEG serves all four slots.
        File img = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", img);
        for (int slot : new int[]{R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth}) {
            // The count before each slot lets the wait tell that slot's upload from earlier ones.
            int uploads = backend.state().getJSONArray("uploads").length();
            click(screen, slot); // the dialog's 从相册选择 answers 2, then the picker answers the file
            shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("result", 2));
            // The picker, started after the dialog's answer, receives the file URI.
            shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
            await(() -> backend.state().getJSONArray("uploads").length() > uploads);
        }
        settle();
    }

    /** The list row whose number carries the order id, or null. */
    private static View row(Activity activity, String id) {
        // The number TextView carries the order id as its tag; climbing parents until the parent
        // is a ListView yields the row itself.
        View v = find(activity.getWindow().getDecorView(), t -> t.getId() == R.id.item_content_num && id.equals(t.getTag()));
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The root view of a shown popup window holding the text, or null. */
    private static View popupWithText(String text) {
        // WindowManagerGlobal lists every attached root view by name; popup roots are told apart
        // by a class name containing PopupDecorView, and the first one holding the exact text is
        // returned.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.getClass().getName().contains("PopupDecorView") && find(root, t -> text.equals(t.getText().toString())) != null) {
                return root;
            }
        }
        return null;
    }

    private static TextView find(View view, Predicate<TextView> wanted) {
        // A matching TextView is returned before its children are checked; otherwise children are
        // searched depth first and the first match is returned.
        if (view instanceof TextView && wanted.test((TextView) view)) {
            return (TextView) view;
        }
        // The loop condition also ends it at once for views that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
