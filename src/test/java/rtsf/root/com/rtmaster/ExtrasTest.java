/*
 * Checks the links from the repair check screen and the advert detail page. openCheck opens
 * UpdateDetailCheckFragment in a menu for one repair id and returns once track_no has text. For
 * order 2003, tapping the image opens LookImageActivity with one photo, and tapping logistics
 * opens WuliuActivity with a web page keyed by the tracking number. For order 2004, track_no shows
 * "无", the logistics tap starts nothing, and the image tap opens PlayVideoActivity with the video
 * URL.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;

import java.util.Arrays;

import rtsf.root.com.rtmaster.fragment.home.BannerDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragment;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

public class ExtrasTest extends AppTestBase {

    @Test
    public void repairCheckScreenOpensPictureVideoAndLogistics() throws Exception {
        storeLogin();
        Activity check = openCheck("2003");
        click(check.getWindow().getDecorView(), R.id.rl_img);
        Activity look = followStarted(check).get();
        String picture = "http://server.example/images/situation_2003.jpg";
        assertTrue(look instanceof LookImageActivity);
        // The picture is passed as a one-element "photos" list, which is why the pager index reads
        // "1/1".
        assertEquals(Arrays.asList(picture), look.getIntent().getStringArrayListExtra("photos"));
        ViewPager pager = (ViewPager) look.findViewById(R.id.look_image_pager);
        // Images load asynchronously; the first pager child is cast to ImageView and polled until
        // it has a drawable.
        await(() -> ((ImageView) ((ViewGroup) pager).getChildAt(0)).getDrawable() != null);
        assertEquals("1/1", ((TextView) look.findViewById(R.id.look_image_index)).getText().toString());

        click(check.getWindow().getDecorView(), R.id.ly_order_wuliu);
        Activity wuliu = followStarted(check).get();
        assertTrue(wuliu instanceof WuliuActivity);
        assertTrue(showsText(wuliu.getWindow().getDecorView(), "顺丰速运"));
        assertTrue(showsText(wuliu.getWindow().getDecorView(), "SF1234567003"));
        String page = shadowOf((WebView) wuliu.findViewById(R.id.wuliu_web)).getLastLoadedUrl();
        // The web view's last loaded URL must carry the tracking number as its nu parameter.
        assertTrue(page.contains("nu=SF1234567003"));

        Activity check2 = openCheck("2004");
        assertEquals("无", ((TextView) check2.findViewById(R.id.track_no)).getText().toString());
        click(check2.getWindow().getDecorView(), R.id.ly_order_wuliu);
        // A null next-started activity proves the logistics tap did nothing when the number reads
        // "无".
        assertNull(shadowOf(check2).getNextStartedActivity());
        click(check2.getWindow().getDecorView(), R.id.rl_img);
        Activity play = followStarted(check2).get();
        assertTrue(play instanceof PlayVideoActivity);
        String video = "http://server.example/uploads/video/situation_2004.mp4";
        assertEquals(video, play.getIntent().getStringExtra("videoUrl"));
        // The same URL must reach both the intent extra and the VideoView itself.
        assertEquals(video, shadowOf((VideoView) play.findViewById(R.id.play_video_view)).getVideoURIString());
    }

    @Test
    public void advertShowsTheStandInsAdvert() throws Exception {
        storeLogin();
        Activity advert = openMenu(BannerDetailFragment.class, new Intent().putExtra("id", "1"));
        await(() -> ((ImageView) advert.findViewById(R.id.picture_url)).getDrawable() != null);
        assertEquals("冬季安装补贴活动", ((TextView) advert.findViewById(R.id.title)).getText().toString());
        assertEquals("2026-12-01 08:00", ((TextView) advert.findViewById(R.id.create_time)).getText().toString());
        String content = ((TextView) advert.findViewById(R.id.content)).getText().toString();
        // The content is rendered from markup, so the visible text holds the phrase but no literal
        // <b> tag.
        assertTrue(content.contains("安装工单") && !content.contains("<b>"));
    }

    private Activity openCheck(String id) throws Exception {
        Activity check = openMenu(UpdateDetailCheckFragment.class, new Intent().putExtra("itemId", id));
        // Waiting for a non-empty track_no gives callers a screen whose order has loaded before
        // they click its links.
        await(() -> ((TextView) check.findViewById(R.id.track_no)).getText().length() > 0);
        return check;
    }
}
