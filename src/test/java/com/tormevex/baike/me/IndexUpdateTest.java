/*
 * Tests of the home screen's update check and back-key handling. The update test follows the
 * dialog from its first appearance through the download to the installer Intent. It then calls
 * updateApp directly to show when a dialog is shown, and serves an HTML error page to make the
 * update request fail. A second test checks that clearDatas leaves only the header and footer. The
 * back test shows that one back press only warns, that a second one finishes and stops the shared
 * listening player, and that the play-in-background setting keeps the player going.
 */
package com.tormevex.baike.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ListView;

import com.tormevex.AppTestBase;
import com.tormevex.baike.IndexActivity;
import com.tormevex.baike.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.settings.AppUpdate;
import com.tormevex.etool.settings.AppUpdateDataMan;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** On the home screen: the daily update dialog with its download, and back twice. */
public class IndexUpdateTest extends AppTestBase {

    static IndexActivity home() {
        // The home screen is built directly here, without MainActivity, since nothing below needs
        // the launcher Intent.
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    @Test
    public void updateDialogOnceADayDownloadsAndOpensInstaller() throws Exception {
        IndexActivity a = home();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：英语百科 2.0 2", shadowOf(d).getTitle());
        // Showing the dialog records that it was shown today, which the same-day check further
        // down relies on.
        assertTrue(AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday());
        // The first press starts the download and dismisses the dialog. The dialog is shown again
        // so that a second press, while the download runs, gives the already-downloading toast
        // instead.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("已在下载了，请稍后!", lastToast());

        Intent[] in = new Intent[1];
        // The installer is started from the application context, so the Intent is read from the
        // application's shadow. A one-element array lets the lambda store it.
        waitUntil(() -> (in[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", in[0].getType());
        File apk = new File(in[0].getData().getPath());
        assertEquals("英语百科.apk", apk.getName());
        assertTrue(apk.length() > 0);

        // Same day: no dialog. Moving config_update_today to a past date makes version 2 show
        // again. A version code of 1 does not count as newer, so no dialog appears even on a new
        // day.
        AppUpdate u = new AppUpdate();
        u.setVerCode(2);
        u.setTitle("T");
        ShadowAlertDialog.reset();
        a.updateApp(u);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SuperDataMan.savePref("config_update_today", "2000-01-01");
        a.updateApp(u);
        assertEquals("发现新版本：T 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.reset();
        u.setVerCode(1);
        SuperDataMan.savePref("config_update_today", "2000-01-01");
        a.updateApp(u);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // an error page instead of the update's JSON is a failure
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] b = "<html>Bad Gateway</html>".getBytes();
            ex.sendResponseHeaders(HttpURLConnection.HTTP_BAD_GATEWAY, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        page.start();
        System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
        String[] failed = new String[1];
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) { }
            public void onFail(Object input, String msg) { failed[0] = msg; }
        });
        waitUntil(() -> failed[0] != null);
        // The server is stopped at once, with a zero-second delay.
        page.stop(0);
    }

    static void back(IndexActivity a) {
        // A full down and up pair is sent, so the activity sees a complete back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void clearDatasEmptiesTheFeeds() {
        IndexActivity a = home();
        ListView feed = (ListView) a.findViewById(R.id.xListView);
        // More than two items means real rows sit between the header and the footer.
        waitUntil(() -> feed.getCount() > 2);
        a.clearDatas();
        assertEquals(2, feed.getCount()); // header and footer only
    }

    @Test
    public void backTwiceLeavesAndStopsListening() {
        IndexActivity a = home();
        MediaPlayer mp = new MediaPlayer();
        shadowOf(mp).setState(ShadowMediaPlayer.State.STARTED);
        // The shared static player is put in the STARTED state, so the test can see whether
        // leaving stops it. A volume key must not stop it.
        ListenMgr.mp = mp;
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(mp.isPlaying());
        back(a);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(a.isFinishing());
        assertTrue(mp.isPlaying());
        back(a);
        assertTrue(a.isFinishing());
        assertFalse(mp.isPlaying());

        // With background play enabled, two back presses still finish a fresh home screen, but the
        // player keeps playing.
        SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, true);
        IndexActivity b = home();
        shadowOf(mp).setState(ShadowMediaPlayer.State.STARTED);
        back(b);
        back(b);
        assertTrue(b.isFinishing());
        assertTrue(mp.isPlaying());
    }
}
