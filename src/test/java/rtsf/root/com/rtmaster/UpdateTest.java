package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;

import rtsf.root.com.rtmaster.updateapp.activity.NotificationUpdateActivity;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.updateapp.service.ShowServices;

public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionShowsDialogDownloadsAndStartsInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startUpdateCheck(app);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowUpdateActivity.class.getName(), show.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ShowUpdateActivity.class, show).setup().get();
        JSONObject version = backend.state().getJSONObject("app_version");
        assertEquals(version.getString("inform"), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        click(dialog.getWindow().getDecorView(), R.id.positiveButton);
        assertTrue(dialog.isFinishing());
        Activity download = followStarted(dialog).get();
        assertEquals(NotificationUpdateActivity.class, download.getClass());
        await(download::isFinishing);

        Intent installer = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        InputStream in = app.getContentResolver().openInputStream(installer.getData());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            got.write(buffer, 0, n);
        }
        // not closed: closing it trips Robolectric's FileDescriptor interceptor on JDK 17
        String stored = backend.state().getJSONArray("uploads").getJSONObject(0).getString("base64");
        assertArrayEquals(Base64.getDecoder().decode(stored), got.toByteArray());
    }

    @Test
    public void equalVersionShowsNoDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.state().getJSONObject("app_version").put("version", "1.0");
        MyApp.isShowDown = true;
        startUpdateCheck(app);
        await(() -> !MyApp.isShowDown);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Creates the service the app asked for at its start (Robolectric records startService without creating it). */
    private void startUpdateCheck(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShowServices.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ShowServices.class, started).create();
    }
}
