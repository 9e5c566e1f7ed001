/*
 * Launch helpers shared by the other test classes, and a test of the home screen's five channel
 * tabs. launch() starts MainActivity, reads the Intent it fires, and builds IndexActivity from it.
 * list() digs out one tab's feed ListView. The test checks the tab labels, that the selected
 * colour follows the pager both ways, that the feed fills, and that finishing the home screen also
 * finishes MainActivity.
 */
package com.tormevex.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.AppTestBase;
import com.tormevex.etool.baike.BaikeActicle;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens the home screen with its five channel tabs. */
public class StartTest extends AppTestBase {

    /** Launches MainActivity as the platform would and returns the home screen it opens. */
    static IndexActivity launch() {
        // MainActivity is only the entry point; the test rebuilds the IndexActivity it asked for
        // from the recorded Intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(IndexActivity.class, next).setup().get();
    }

    /** The feed list of the given tab (its fragment's XListView). */
    static ListView list(IndexActivity home, int tab) {
        // The tab index is the fragment's index in the manager's list.
        return (ListView) home.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.xListView);
    }

    @Test
    public void startShowsFiveTabsThatFollowThePager() {
        IndexActivity home = launch();
        // The tabs view's first child is the strip that holds one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) home.findViewById(R.id.content_pager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.append(((TextView) strip.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("首页 视频 纯图 纯文 精品 ", tabs.toString());
        int selected = home.getResources().getColor(R.color.main_color);
        assertEquals(selected, ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        // Paging moves the selected colour to the new tab and takes it off the old one. Tapping a
        // tab moves the pager to it.
        pager.setCurrentItem(2);
        assertEquals(selected, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
        assertTrue(selected != ((TextView) strip.getChildAt(0)).getCurrentTextColor());
        strip.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());

        ListView feed = list(home, 0);
        // The count includes the header and footer, so more than two means real rows have arrived.
        // Those two items are not BaikeActicle and are skipped when printing.
        waitUntil(() -> feed.getAdapter().getCount() > 2);
        System.out.println("Home screen tabs: " + tabs);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof BaikeActicle) {
                System.out.println("  " + ((BaikeActicle) item).getTitle());
            }
        }
        home.finish();
        // MainActivity.instance is read back to show that finishing the home screen also finishes
        // the launcher activity.
        assertTrue(MainActivity.instance.isFinishing());
    }
}
