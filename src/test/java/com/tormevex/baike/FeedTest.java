/*
 * Tests of a channel feed and the home title bar. The feed test pulls a first page from the
 * backend and checks that it is stored. It then prepends newer rows on refresh, shows stored rows
 * first on a second start, pages further stored rows through the footer, and shows an empty-list
 * text when a pull fails. Other tests check that a tab keeps its channel across recreation, that
 * feed videos play in place, that drags hide and show the title bar, and the store's rules for
 * duplicates, channels and per-user favourites. The helpers dig the IndexAdapter, the tab
 * fragment, the footer and a synthetic drag out of the view hierarchy.
 */
package com.tormevex.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.tormevex.AppTestBase;
import com.tormevex.baike.me.MeTest;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDataMan;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.server.BackendServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The feed of a tab, and the title bar. */
public class FeedTest extends AppTestBase {

    static IndexAdapter rows(ListView list) {
        // XListView wraps its adapter in a HeaderViewListAdapter for the header and footer;
        // unwrapping it gives IndexAdapter positions with no header offset.
        return (IndexAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static IndexFragment tab0(IndexActivity home) {
        // Fragments come back in the order they were added, so index 0 is the first tab.
        return (IndexFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void feedPullsStoresRefreshesAtHeadAndPagesFromStore() throws Exception {
        IndexActivity home = StartTest.launch();
        ListView list = StartTest.list(home, 0);
        IndexAdapter rows = rows(list);
        // The first pull gives ten rows, and all ten are also written to the store under the
        // "index" channel.
        waitUntil(() -> rows.getCount() == 10);
        assertEquals(10, HSQLDataMan.getDbDataManager().listActicle("index", 0, 20).size());
        Set<Integer> types = new HashSet<>();
        // Each row's layout must match its article: only video rows carry mediaView, and only text
        // rows lack mainimage. Collecting view types checks that the first page mixes all three.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            assertEquals(rows.getItem(i).getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
            types.add(rows.getItemViewType(i));
            assertEquals(rows.getItem(i).isVideoType(), row.findViewById(R.id.mediaView) != null);
            assertEquals(!rows.getItem(i).isVideoType() && !rows.getItem(i).isImageType(), row.findViewById(R.id.mainimage) == null);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), types);

        // A refresh prepends the newer rows. After the first one, row 0 is 1011, and the old first
        // row, 1001, has moved to index 10, behind the ten new rows. A second refresh adds only
        // five, for 25.
        tab0(home).onRefresh();
        waitUntil(() -> rows.getCount() == 20);
        assertEquals(1011L, (long) rows.getItem(0).getId());
        assertEquals(1001L, (long) rows.getItem(10).getId());
        tab0(home).onRefresh();
        waitUntil(() -> rows.getCount() == 25);

        // A second start shows the stored rows first, and the footer brings the next stored page.
        IndexActivity again = StartTest.launch();
        ListView list2 = StartTest.list(again, 0);
        IndexAdapter rows2 = rows(list2);
        assertEquals(20, rows2.getCount());
        assertEquals(1021L, (long) rows2.getItem(0).getId());
        // A footer tap loads the next stored page, the remaining five. The rows are appended, so
        // row 0 stays 1021 and row 20 is 1006.
        footer(list2).performClick();
        assertEquals(25, rows2.getCount());
        assertEquals(1021L, (long) rows2.getItem(0).getId());
        assertEquals(1006L, (long) rows2.getItem(20).getId());

        // A pull that fails says so.
        try (ServerSocket s = new ServerSocket(0)) {
            // The port was opened and closed again, so nothing answers there. With http.proxyPort
            // pointed at it, the next pull fails and the desc label shows the empty-list text.
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        TextView desc = (TextView) tab0(again).getView().findViewById(R.id.desc);
        tab0(again).onRefresh();
        waitUntil(() -> "当前列表没有内容".equals(desc.getText().toString()));
        // Once BackendServer.start has run, the next pull succeeds and desc is emptied again.
        BackendServer.start();
        tab0(again).onRefresh();
        waitUntil(() -> desc.getText().length() == 0);
    }

    @Test
    public void eachTabKeepsItsChannelWhenTheScreenTurns() {
        // The controller is kept so the test can drive the lifecycle and save state itself.
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
        waitUntil(() -> rows(StartTest.list(c.get(), 0)).getCount() > 0);
        // turning the phone: the platform saves the screen's state and builds it anew from it
        Bundle state = new Bundle();
        // Saving state before the teardown is what hands the tab state to the rebuilt activity.
        c.saveInstanceState(state).pause().stop().destroy();
        IndexActivity turned = Robolectric.buildActivity(IndexActivity.class).setup(state).get();
        // Tab 1 is the video channel; after the rebuild every row in it must still be a video.
        IndexAdapter video = rows(StartTest.list(turned, 1));
        waitUntil(() -> video.getCount() > 0);
        for (int i = 0; i < video.getCount(); i++) {
            assertTrue(video.getItem(i).isVideoType());
        }
    }

    @Test
    public void feedVideoPlaysInPlaceMutedAndRowTapStopsItAndOpensArticle() throws Exception {
        // Mute mode is set before launch, so the feed reads it when the video is prepared.
        BaikeDataMan.getBaikeDataMan().setVideoNotVoice(true);
        IndexActivity home = StartTest.launch();
        ListView list = StartTest.list(home, 0);
        IndexAdapter rows = rows(list);
        waitUntil(() -> rows.getCount() > 0);
        int i = 0;
        while (!rows.getItem(i).isVideoType()) {
            i++;
        }
        View row = rows.getView(i, null, list);
        ViewGroup media = (ViewGroup) row.findViewById(R.id.mediaView);
        // Tapping mediaView adds a VideoView as its first child and plays the row's landpage URL.
        media.performClick();
        VideoView video = (VideoView) media.getChildAt(0);
        assertEquals(rows.getItem(i).getLandpage(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // ShadowMediaPlayer can prepare only a data source it has media info for: here 5000 ms
        // long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("v");
        mp.prepare();
        // The app's own prepared listener is fed a player the test controls, so the volume it sets
        // can be read back; mute mode must leave it at 0.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);

        // A row tap removes the playing VideoView and opens the detail screen.
        row.performClick();
        assertEquals(0, media.getChildCount());
        assertEquals(BaikeDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text row of XListView's load-more footer. */
    static View footer(ListView list) {
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
        // The wrapped count includes the header and footer, so the last position is the footer
        // view.
        return ((android.view.ViewGroup) wrapped.getView(wrapped.getCount() - 1, null, list)).getChildAt(0);
    }

    @Test
    public void titleBarHidesOnUpwardDragAndReturnsOnDownward() {
        IndexActivity home = StartTest.launch();
        View bar = home.findViewById(R.id.titleBar);
        assertTrue(home.titleController.isTitleShowing() && bar.getHeight() > 0);
        // A drag from y 1000 to 600 moves the finger up. The bar slides up by its full height, and
        // contentView moves with it.
        drag(home, 1000, 600);
        assertFalse(home.titleController.isTitleShowing());
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.5f);
        assertEquals(-bar.getHeight(), home.findViewById(R.id.contentView).getTranslationY(), 0.5f);
        drag(home, 600, 1000);
        assertTrue(home.titleController.isTitleShowing());
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }

    /**
     * Sends a synthetic gesture: DOWN at fromY, then four MOVE events 20 ms apart in even steps,
     * then UP at 100 ms. For 1000 to 600 the moves are at 900, 800, 700 and 600.
     */
    static void drag(IndexActivity a, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 4, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, toY, 0));
        // Advancing the looper one second lets the bar's animation finish before its translation
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void storeKeepsOneRowPerIdAndChannelAndFindsFavourites() {
        Gson gson = new Gson();
        BaikeActicle a = gson.fromJson("{id:1,title:'a',type:'pic'}", BaikeActicle.class);
        BaikeActicle b = gson.fromJson("{id:2,title:'b',type:'text'}", BaikeActicle.class);
        BaikeActicle c = gson.fromJson("{id:3,title:'c',type:'video'}", BaikeActicle.class);
        HSQLDataMan db = HSQLDataMan.getDbDataManager();
        // a and b are saved under pic, b again under pic, and a under text. The repeat adds no
        // row, while the other channel gets a row of its own.
        db.saveActicles(Arrays.asList(a, b), "pic");
        db.saveActicles(Arrays.asList(b), "pic");
        db.saveActicles(Arrays.asList(a), "text");
        List<BaikeActicle> pic = db.listActicle("pic", 0, 10);
        assertEquals(2, pic.size());
        // b, saved last, lists first. The second argument is a row offset, not a page number:
        // offset 1 skips b and starts at a.
        assertEquals("b", pic.get(0).getTitle());
        assertEquals("a", db.listActicle("pic", 1, 10).get(0).getTitle());
        assertEquals(1, db.listActicle("text", 0, 10).size());

        // MeTest.login makes u1 the current user and returns its openId. c is never saved to a
        // channel, yet listBaikeActicle finds it by id after it is favourited, and finds it no
        // longer once the favourite is deleted.
        db.saveFavoriteActicle(c, MeTest.login("u1"));
        assertTrue(db.isExistFavoriteActicle(3L));
        assertEquals(1, db.listFavoriteActicle("u1", 0, 10).size());
        assertEquals(0, db.listFavoriteActicle("u2", 0, 10).size());
        assertTrue(db.listBaikeActicle(3L).isVideoType());
        assertNotNull(db.listBaikeActicle(1L));
        // favourites are the logged-in user's own: another user neither sees nor deletes them
        MeTest.login("u2");
        assertFalse(db.isExistFavoriteActicle(3L));
        db.deleteFavoriteActicle(3L);
        MeTest.login("u1");
        assertTrue(db.isExistFavoriteActicle(3L));
        db.deleteFavoriteActicle(3L);
        assertFalse(db.isExistFavoriteActicle(3L));
        assertNull(db.listBaikeActicle(3L));
    }
}
