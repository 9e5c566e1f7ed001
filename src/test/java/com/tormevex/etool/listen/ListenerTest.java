/*
 * Tests the listening screen and the shared playback manager on Robolectric. Articles are opened
 * through the screen's static open methods from a blank host, the started intent is built into a
 * live screen, and checks read the screen's fields, ListenMgr's static player and ListenDataMan's
 * stored state. Playback runs on the shadow media player, so time passes only when the main looper
 * is advanced; that drives line marking, end-of-track handling and delayed article loads. Each
 * built screen is recorded and torn down after its test.
 */
package com.tormevex.etool.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.AppTestBase;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.settings.SettingActivity;
import com.tormevex.etool.wordbook.WordBookActivity;
import com.tormevex.etool.wordbook.WordBookDataMan;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ListenerTest extends AppTestBase {
	/**
	 * A blank activity that every open call starts from; its shadow captures the started intents.
	 */
	private Activity host;
	/**
	 * Tests that close a screen early remove its controller from this list, so closeScreens does
	 * not destroy it a second time.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		host = Robolectric.setupActivity(Activity.class);
		for (String f : new String[] { "listen1", "listen2", "listen3", "speak" }) {
			// Gives each test audio URL a 30000 ms duration and no preparation delay, so the
			// shadow player can prepare and play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.example/" + f + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(30000, 0));
		}
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	private static ListenActicle la(long id, String mp3) {
		return new Gson().fromJson("{id:" + id + ",title:'t',mp3path:'" + mp3
				+ "',content:'<p id=\"l1\" data-time=\"00:00:01\">Hi there</p>'}", ListenActicle.class);
	}

	/** The screen the last open call started, created and with its article playing. */
	private ListenerNewBrowserActivity screen() {
		// Opening may start the screen asynchronously, so this first waits for the started intent;
		// after setup, 200 ms on the main looper lets the delayed load run before the wait for
		// playback.
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<ListenerNewBrowserActivity> c = Robolectric
				.buildActivity(ListenerNewBrowserActivity.class, intent).setup();
		screens.add(c);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitUntil(ListenMgr::isPlaying);
		return c.get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void openPlaysArticleWithLinesAndPauses() {
		ListenerNewBrowserActivity.open(la(1, "http://files.example/listen1.mp3"), host);
		ListenerNewBrowserActivity a = screen();
		// The title and the page text come from the article loaded for id 1, not from the 't'
		// passed to la.
		assertEquals("A Morning in the Park", a.titleText.getText().toString());
		assertTrue(shadowOf(a.mWebView).getLastLoadData().data.contains("Every morning I walk"));
		assertEquals(Long.valueOf(1), ListenDataMan.getListenDataMan().getLastListenActicle().getId());
		// the page reports its lines; a tap on one seeks there and the tick marks it
		a.readBrowserApi.addLine("l1", "00:00:05");
		a.readBrowserApi.addLine("l2", "00:00:10");
		a.readBrowserApi.addLine("l3", "00:00:15");
		// Tapping a line seeks to its time, so the position, counted in seconds, reads 10.
		a.readBrowserApi.play("l2", "00:00:10");
		idle();
		assertEquals(10, ListenMgr.getPlayPosition());
		a.onEventMainThread("refresh_seekbar");
		assertEquals("javascript:readerController.selectLine('l2');", shadowOf(a.mWebView).getLastLoadedUrl());
		// The tick marks l2, the last line starting at or before 10 s, and the remaining time is
		// 30 − 10 = 20 s.
		assertEquals("00:20", a.leftTime.getText().toString());
		ListenMgr.playToSeconds(a, 21);
		idle();
		a.onEventMainThread("refresh_seekbar");
		// At 21 s, the last line starting by then is l3 at 15 s.
		assertEquals("javascript:readerController.selectLine('l3');", shadowOf(a.mWebView).getLastLoadedUrl());
		click(a, R.id.playBtn);
		assertFalse(ListenMgr.mp.isPlaying());
		click(a, R.id.playBtn);
		assertTrue(ListenMgr.mp.isPlaying());
	}

	@Test
	public void nextAndPrevFollowPlayModel() {
		// Article 1's screen is closed and dropped from screens before article 2 opens, so only
		// one screen stays live.
		ListenerNewBrowserActivity.openById(1L, host);
		screen();
		screens.remove(0).pause().stop().destroy();
		ListenerNewBrowserActivity.openById(2L, host);
		ListenerNewBrowserActivity a = screen();
		a.readBrowserApi.addLine("l1", "00:00:05");
		a.readBrowserApi.addLine("l2", "00:00:08");
		a.readBrowserApi.addLine("l3", "00:00:20");
		// list loop (the default): next wraps round to the first article, prev comes back
		click(a, R.id.playNextBtn);
		waitUntil(() -> a.news.getId() == 1L);
		assertEquals("A Morning in the Park", a.titleText.getText().toString());
		// the new article's lines are marked by themselves
		playing(a);
		a.readBrowserApi.addLine("l1", "00:00:10");
		a.readBrowserApi.addLine("l2", "00:00:25");
		// Only the new lines count: at 12 s this marks l1 (10 s), whereas the old lines would have
		// marked l2 (8 s).
		ListenMgr.playToSeconds(a, 12);
		idle();
		a.onEventMainThread("refresh_seekbar");
		assertEquals("javascript:readerController.selectLine('l1');", shadowOf(a.mWebView).getLastLoadedUrl());
		click(a, R.id.playPrevBtn);
		waitUntil(() -> a.news.getId() == 2L);
		// the mode button cycles list loop -> random -> single loop with a tip
		click(a, R.id.playModelBtn);
		assertEquals("随机播放", lastToast());
		click(a, R.id.playModelBtn);
		assertEquals("单曲循环", lastToast());
		// After two clicks the mode is single loop, stored as 0, and playNext then returns the
		// current article 2.
		assertEquals(0, ListenDataMan.getListenDataMan().getPlayModel());
		assertEquals(Long.valueOf(2), ListenMgr.playNext().getId());
		// a track started in single loop plays again at its end, and goes on once the mode changed
		ListenActicle before = a.news;
		click(a, R.id.playNextBtn);
		// This compares references, so it waits for a newly loaded article object, which in single
		// loop can be article 2 again.
		waitUntil(() -> a.news != before);
		playing(a);
		// 31 s passes the 30 s track end; in single loop the track restarts, so playback is still
		// on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(ListenMgr.isPlaying());
		click(a, R.id.playModelBtn);
		assertEquals("列表循环", lastToast());
		// In list loop, the next track end moves on to article 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitUntil(() -> a.news.getId() == 1L);
	}

	/** Lets the new article's delayed load run and waits until it plays. */
	private static void playing(ListenerNewBrowserActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitUntil(ListenMgr::isPlaying);
	}

	@Test
	public void openLocalTogglesFavouriteAndKeepsPlayModel() {
		ListenerNewBrowserActivity.openLocal(la(7, "http://files.example/listen3.mp3"), host);
		ListenerNewBrowserActivity a = screen();
		// The favourite button adds the article on the first click and removes it on the second.
		click(a, R.id.favorBtn);
		assertTrue(ListenDataMan.getListenDataMan().containFavor(a.news));
		click(a, R.id.favorBtn);
		assertFalse(ListenDataMan.getListenDataMan().containFavor(a.news));
		click(a, R.id.playModelBtn);
		assertEquals("亲，离线播放无法设置播放模式", lastToast());
		// with playing on after close off, leaving pauses and keeps the position
		SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, false);
		ListenMgr.playToSeconds(a, 12);
		idle();
		screens.remove(0).pause().stop().destroy();
		assertFalse(ListenMgr.isPlaying());
		// Destroying the screen pauses the player and saves the position in milliseconds, so 12 s
		// is stored as 12000.
		assertEquals(12000, SuperDataMan.getPref("CurrentPosition", 0));
		// the backend has no article 7: going back to it says so and keeps article 1
		ListenerNewBrowserActivity.openById(1L, host);
		ListenerNewBrowserActivity b = screen();
		click(b, R.id.playPrevBtn);
		waitUntil(() -> "无法获取听力文件".equals(ShadowToast.getTextOfLatestToast()));
		// Idling 200 ms lets any delayed load finish before checking that article 1 is still
		// shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Long.valueOf(1), b.news.getId());
	}

	@Test
	public void openLastWithoutHistoryTellsSoElseReopensLast() {
		// With nothing listened yet, openLast starts no screen and only shows a toast.
		ListenerNewBrowserActivity.openLast(host);
		assertEquals("你还没有听过文章呢", lastToast());
		ListenerNewBrowserActivity.openById(3L, host);
		// finish leaves the controller in screens, so closeScreens still destroys it.
		screen().finish();
		// openLast reopens article 3, the last one listened, whose title is loaded again.
		ListenerNewBrowserActivity.openLast(host);
		assertEquals("Rain and Coffee", screen().titleText.getText().toString());
	}

	@Test
	public void downloadOnMobileAsksFirstThenSaysDownloaded() {
		ListenerNewBrowserActivity.openMsgById(2L, host);
		ListenerNewBrowserActivity a = screen();
		// The first click asks through a dialog, and its negative button leaves the article
		// undownloaded with the icon unchanged.
		click(a, R.id.downloadBtn);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(ListenDataMan.getListenDataMan().containDownloadListen(a.news));
		ImageView button = a.findViewById(R.id.downloadBtn);
		assertEquals(R.drawable.play_download, shadowOf(button.getDrawable()).getCreatedFromResId());
		click(a, R.id.downloadBtn);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming turns the icon gray at once; the file then arrives asynchronously and the
		// article is recorded as downloaded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(R.drawable.play_download_gray, shadowOf(button.getDrawable()).getCreatedFromResId());
		waitUntil(() -> FileDownload.isExistFile("http://files.example/listen2.mp3"));
		assertTrue(ListenDataMan.getListenDataMan().containDownloadListen(a.news));
		click(a, R.id.downloadBtn);
		assertEquals("已下载，无须重新下载", lastToast());
		// the download is what plays next time, and what the settings' clear cache removes
		String path = FileDownload.getFile("http://files.example/listen2.mp3").getPath();
		// The local file gets its own media info so the shadow player can open it; startPlay then
		// uses that path as its data source instead of the URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ListenMgr.startPlay(a, a.news);
		assertEquals(DataSource.toDataSource(path), shadowOf(ListenMgr.mp).getDataSource());
		// The settings screen's clear cache button deletes both the file and the download record.
		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.clearCacheBtn).performClick();
		assertFalse(FileDownload.isExistFile("http://files.example/listen2.mp3"));
		assertFalse(ListenDataMan.getListenDataMan().containDownloadListen(a.news));
	}

	@Test
	public void catchedWordShowsCardAndGoesToWordBook() {
		ListenerNewBrowserActivity.openById(1L, host);
		ListenerNewBrowserActivity a = screen();
		click(a, R.id.catchSwitchBtn);
		assertFalse(ListenMgr.isPlaying());
		// showTranslate takes the word and its position as strings, and the card fills in once the
		// lookup returns the meaning and phonetic spelling.
		a.readBrowserApi.showTranslate("apple", "0.5", "0.5");
		waitUntil(() -> "n. 苹果".equals(a.wordMeanText.getText().toString()));
		assertEquals("ˈæpl", a.wordSpellText.getText().toString());
		// The read button plays the word through the word book's own media player, and the favour
		// button stores the word in the word book database.
		click(a, R.id.readBtn);
		waitUntil(() -> WordBookDataMan.getWordBookDataMan().getMediaPlayer().isPlaying());
		click(a, R.id.favorWordBtn);
		assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("apple"));

		WordBookForwardHelper.toWordBookActivity(host);
		ActivityController<WordBookActivity> c = Robolectric
				.buildActivity(WordBookActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		screens.add(c);
		ListView list = c.get().findViewById(R.id.wordList);
		View row = list.getAdapter().getView(0, null, list);
		// Word book rows show the word and its phonetic spelling separated by two spaces, with the
		// meaning as the second line.
		assertEquals("apple  ˈæpl", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("n. 苹果", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void nonMp3GoesToAnotherApp() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://files.example/talk.m3u8"));
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.example.player";
		player.activityInfo.name = "Player";
		// Registering an app that handles VIEW for this URL lets the intent resolve.
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(view, player);
		// A non-mp3 path makes open start that VIEW intent with the same URL rather than the
		// player screen, and nothing more is started after idling.
		ListenerNewBrowserActivity.open(la(1, "http://files.example/talk.m3u8"), host);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(view.getData(), started.getData());
		idle();
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}
}
