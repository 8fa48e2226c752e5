/*
 * Tests of the photo slots on the card screen hosted by ShowPhotoFragment. A slot tap starts
 * DialogActivity for a result; the test builds that dialog, clicks camera, gallery or cancel, and
 * hands its result back so the screen can start capture or the picker. Each upload is confirmed by
 * the backend's upload count rising by one plus a new toast. Sending checks that the ids posted as
 * front and back are the last two uploads. The static helpers take an AppTestBase so RegisterTest
 * can reuse them with its own instance.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.pizidea.imagepicker.AndroidImagePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import rtsf.root.com.rtmaster.activity.DialogActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.ShowPhotoFragment;

public class PhotoTest extends AppTestBase {

    /** Taps a photo slot, makes the choice in the dialog host, hands its result back; returns what the screen starts next. */
    static Intent choose(MenuActivity menu, int slot, int choice) {
        click(menu.getWindow().getDecorView(), slot);
        // The dialog intent is taken off the queue and DialogActivity is built from it by hand,
        // because Robolectric does not launch started activities itself.
        Intent dialogIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
        click(dialog.getWindow().getDecorView(), choice);
        assertTrue(dialog.isFinishing());
        // The result goes back under the dialog's own intent so the screen sees a matching
        // request.
        shadowOf(menu).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        // Null when the screen started nothing for a result after the choice, as after cancel or
        // with no camera app.
        return next == null ? null : next.intent;
    }

    static File jpeg(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The orange-to-blue gradient runs across the diagonal and fillRect covers every pixel.
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, width, height, Color.BLUE));
        g.fillRect(0, 0, width, height);
        g.dispose();
        // The parent directory is made first so the write works for a path inside a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A camera app is installed and the camera allowed; "拍照" on the slot then captures a picture. */
    static void takePhoto(AppTestBase test, MenuActivity menu, int slot) throws Exception {
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE lets the package manager report a
        // camera app; its package and class names are arbitrary.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent capture = choose(menu, slot, R.id.take_picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 640×480 JPEG is written at the path AndroidImagePicker reports as the current photo,
        // before RESULT_OK comes back with an empty intent.
        jpeg(new File(AndroidImagePicker.getInstance().getCurrentPhotoPath()), 640, 480);
        int before = uploads(test).length();
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, new Intent());
        awaitUpload(test, before);
    }

    /** Waits until the stand-in holds one more upload and the screen has shown its answer. */
    static void awaitUpload(AppTestBase test, int before) throws Exception {
        // The toast count is taken first so an earlier toast cannot end the wait, which needs
        // exactly one more upload and at least one new toast.
        int toasts = ShadowToast.shownToastCount();
        test.await(() -> uploads(test).length() == before + 1 && ShadowToast.shownToastCount() > toasts);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    static JSONArray uploads(AppTestBase test) throws Exception {
        return test.backend.state().getJSONArray("uploads");
    }

    private MenuActivity openCardScreen() throws Exception {
        JSONObject user = storeLogin();
        // The token travels as an extra in addition to the stored login.
        return openMenu(ShowPhotoFragment.class, new Intent().putExtra("token", user.getString("token")));
    }

    /** Sends the card photos and checks that the ids sent are those of the last two uploads. */
    private void sendsLastTwoUploads(MenuActivity menu) throws Exception {
        click(menu.getWindow().getDecorView(), R.id.photo_sure);
        // Exactly one card_pictures entry is awaited, so this helper suits one send per test.
        await(() -> backend.state().getJSONArray("card_pictures").length() == 1);
        JSONObject sent = backend.state().getJSONArray("card_pictures").getJSONObject(0);
        JSONArray uploads = uploads(this);
        // Front is the second-to-last upload and back the last, matching the slot order
        // photo_first then photo_second.
        assertEquals(uploads.getJSONObject(uploads.length() - 2).getString("id"), sent.getString("front_picture"));
        assertEquals(uploads.getJSONObject(uploads.length() - 1).getString("id"), sent.getString("back_picture"));
    }

    /** The user chooses the original in the system picker: a compressed copy is uploaded. */
    private void pickAndUpload(MenuActivity menu, Intent pick, File original) throws Exception {
        assertEquals("image/*", pick.getType());
        int before = uploads(this).length();
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        awaitUpload(this, before);
        // The new upload sits at index before, and a size below the original's byte length shows a
        // compressed copy was sent.
        assertTrue(uploads(this).getJSONObject(before).getInt("size") < original.length());
    }

    @Test
    public void cameraPhotosAreUploadedAndSent() throws Exception {
        MenuActivity menu = openCardScreen();
        takePhoto(this, menu, R.id.photo_first);
        takePhoto(this, menu, R.id.photo_second);
        sendsLastTwoUploads(menu);
    }

    @Test
    public void cameraWithoutACameraAppSaysSo() throws Exception {
        MenuActivity menu = openCardScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As on a device, starting an activity that nothing handles throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no activity resolving the capture intent, choose returns null and the screen toasts
        // "未安装相机应用".
        assertNull(choose(menu, R.id.photo_first, R.id.take_picture));
        assertEquals("未安装相机应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPhotosAreCompressedUploadedAndSent() throws Exception {
        MenuActivity menu = openCardScreen();
        int seeded = uploads(this).length();
        // A 2600×1400 original in the app's files directory; its byte length is the bound each
        // upload must stay under.
        File original = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.jpg"), 2600, 1400);

        // "取消" closes the dialog and nothing is asked for or sent.
        assertNull(choose(menu, R.id.photo_first, R.id.picture_cancel));
        settle();
        // After settle, the upload count must still equal the count before cancel.
        assertEquals(seeded, uploads(this).length());

        // The gallery needs no camera: without that permission it opens at once, asking nothing.
        pickAndUpload(menu, choose(menu, R.id.photo_first, R.id.picture_list), original);
        // This test grants no permission, and none was requested before the picker opened.
        assertNull(shadowOf(menu).getLastRequestedPermission());
        pickAndUpload(menu, choose(menu, R.id.photo_second, R.id.picture_list), original);
        sendsLastTwoUploads(menu);
    }
}
