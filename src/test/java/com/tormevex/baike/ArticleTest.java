/*
 * Robolectric tests of the article detail screen, each reaching it the way a user would. open()
 * launches the home screen and waits for the first tab's feed. It then finds the first row of the
 * wanted type, taps it, and builds BaikeDetailActivity from the Intent that tap started. The tests
 * drive the page's own views: comments, favourite toggling before and after a login, the laugh and
 * share counters, in-place video, and the word card reached through the WebView's JavaScript
 * bridge. Stored comments, favourites and the logged-in user live in the app's data managers, so
 * the order of steps inside each test matters.
 */
package com.tormevex.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tormevex.AppTestBase;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The article page, with its picture or video, and word lookup on it. */
public class ArticleTest extends AppTestBase {

    /** Opens the article page by tapping the feed row of the given type. */
    static BaikeDetailActivity open(String type) {
        // Going through StartTest.launch gives the home screen the same Intent MainActivity would
        // hand it on a real start.
        IndexActivity home = StartTest.launch();
        ListView list = StartTest.list(home, 0);
        IndexAdapter rows = FeedTest.rows(list);
        // The feed fills asynchronously, so rows are read only once the adapter holds at least
        // one.
        waitUntil(() -> rows.getCount() > 0);
        int i = 0;
        // Rows are classed the same way in every test: image wins over video, and a row that is
        // neither counts as text. The loop has no upper bound, so the wanted type must be among
        // the loaded rows.
        while (!type.equals(rows.getItem(i).isImageType() ? "pic" : rows.getItem(i).isVideoType() ? "video" : "text")) {
            i++;
        }
        // getView with a null convertView builds a fresh row, and performClick fires that row's
        // own click listener, which is what starts the detail screen here.
        rows.getView(i, null, list).performClick();
        // Robolectric records started activities instead of running them; getNextStartedActivity
        // hands back the recorded Intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The tapped article travels to the detail screen as a Serializable extra named "news".
        assertEquals(rows.getItem(i).getTitle(), ((BaikeActicle) intent.getSerializableExtra("news")).getTitle());
        // setup() runs create, start and resume, so the page has loaded its views before the tests
        // touch them.
        return Robolectric.buildActivity(BaikeDetailActivity.class, intent).setup().get();
    }

    static String text(BaikeDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void articlePageShowsTitleFavouriteCountsShareAndComments() {
        // The comment is posted to the backend before the page opens, so the page's own comment
        // fetch can see it. A toTargetId of "0" marks a top-level comment; MeTest sets it to a
        // comment id to make a reply.
        Comment c = new Comment();
        c.setSource("baike");
        c.setTargetId("1002");
        c.setContent("Nice picture!");
        c.setFromLabel("Tom");
        c.setToTargetId("0");
        AtomicBoolean posted = new AtomicBoolean();
        CommentDataMan.getCommentDataMan().addComment(c, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) { posted.set(true); }
            public void onFail(Object input, String msg) { }
        });
        waitUntil(posted::get);

        BaikeDetailActivity a = open("pic");
        assertEquals("Read this picture: an apple a day keeps the doctor away.", text(a, R.id.titleText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainimage).getVisibility());
        ListView comments = (ListView) a.findViewById(R.id.commentList);
        // Comments come oldest first, after the adapter's "all comments" row; other tests may
        // have commented on this article before.
        waitUntil(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount() + 1
                && "Nice picture!".equals(((Comment) comments.getAdapter().getItem(comments.getAdapter().getCount() - 2)).getContent()));

        // Favouriting needs a user. The first tap only toasts and stores nothing. weixinToUser
        // then logs in from a JSON profile with openid wx1, the next tap stores the favourite
        // under wx1 and swaps the icon, and a third tap removes it again.
        ImageView favor = (ImageView) a.findViewById(R.id.favorBtn);
        favor.performClick();
        assertEquals("请先登录", lastToast());
        assertFalse(HSQLDataMan.getDbDataManager().isExistFavoriteActicle(1002L));
        UserDataMan.getUserDataMan().weixinToUser("{openid:'wx1',nickname:'Lily',sex:1,city:'',province:'',country:'',"
                + "headimgurl:'',unionid:''}", "baike");
        favor.performClick();
        assertEquals(1, HSQLDataMan.getDbDataManager().listFavoriteActicle("wx1", 0, 10).size());
        assertEquals(R.drawable.listenfavored, shadowOf(favor.getDrawable()).getCreatedFromResId());
        favor.performClick();
        assertFalse(HSQLDataMan.getDbDataManager().isExistFavoriteActicle(1002L));

        // the "all comments" row opens the comment screen; a post after it is a new comment, Lily's
        comments.performItemClick(comments.getAdapter().getView(1, null, comments), 1, 1);
        // idle() lets the work the item click posted to the main looper run before the started
        // activity is read.
        idle();
        assertEquals(CommentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ((EditText) a.findViewById(R.id.publish_input)).setText("Lovely");
        // Sending goes over the network, so the test waits for the success toast before it reads
        // the list.
        a.findViewById(R.id.publish_send).performClick();
        waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest comment sits second from the end, the same position used for the seeded
        // comment above.
        Comment mine = (Comment) comments.getAdapter().getItem(comments.getAdapter().getCount() - 2);
        // The new comment's fromId is the openid of the user logged in above.
        assertEquals("Lovely wx1", mine.getContent() + " " + mine.getFromId());

        a.findViewById(R.id.smile).performClick();
        // The label packs three counts (laughs, comments, shares) into one string with middle
        // dots. A sad press after a smile ends two below the smiled count.
        assertEquals("好笑 231·评论 20·分享 50", text(a, R.id.commentCounttextView));
        a.findViewById(R.id.sad).performClick();
        assertEquals("好笑 229·评论 20·分享 50", text(a, R.id.commentCounttextView));
        a.findViewById(R.id.share).performClick();
        assertEquals("分享成功", lastToast());
    }

    @Test
    public void videoArticlePlaysInPlaceOnTap() {
        BaikeDetailActivity a = open("video");
        ViewGroup media = (ViewGroup) a.findViewById(R.id.mediaView);
        assertEquals(View.VISIBLE, media.getVisibility());
        // A video article shows mediaView in place of the main image.
        assertEquals(View.GONE, a.findViewById(R.id.mainimage).getVisibility());
        // The first tap adds a VideoView as mediaView's first child and starts it; the second tap
        // stops playback.
        media.performClick();
        VideoView video = (VideoView) media.getChildAt(0);
        assertEquals("http://files.example/video1.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        media.performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void tappedWordShowsItsCardAndGoesToTheWordBook() throws Exception {
        BaikeDetailActivity a = open("text");
        WebView page = (WebView) a.findViewById(R.id.webview);
        // The page registers a JavaScript interface named readBrowserApi on the WebView; the
        // shadow returns that object so the test can call it as the page's script would.
        Object api = shadowOf(page).getJavascriptInterface("readBrowserApi");
        // The method is looked up by reflection, and setAccessible lets it be invoked even when
        // its declaring class is not public.
        Method show = api.getClass().getMethod("showTranslate", String.class, String.class, String.class);
        show.setAccessible(true);
        show.invoke(api, "apple", "0.5", "0.4");
        // The word lookup is asynchronous. The test waits for the meanings, then advances the main
        // looper 100 ms so delayed UI posts run before the other fields are read.
        waitUntil(() -> text(a, R.id.wordMeans).equals("n. 苹果"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("apple", text(a, R.id.word));
        assertEquals("ˈæpl", text(a, R.id.wordSpell));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wordCatchBar).getVisibility());

        // The first tap adds the word to the word book and records a footprint; the second tap
        // removes the word again.
        a.findViewById(R.id.favorWordBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("apple"));
        assertEquals("收藏了一个单词", UserSQLDataMan.getDbDataManager().listFootPrint(0, 1).get(0).getTitle());
        a.findViewById(R.id.favorWordBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("apple"));

        a.findViewById(R.id.catchtips_Panel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.wordCatchBar).getVisibility());
    }
}
