/*
 * Tests of the me screen and the screens it links to: login, profile, favourites, messages,
 * settings and feedback. The helpers build activities, read the next started activity, read
 * labels, and log a user in by saving a User directly. call() turns a data manager's listener
 * callback into a blocking return. The current user is shared through UserDataMan, so each test
 * logs in or out before the steps that depend on it. Unique openIds from System.nanoTime keep one
 * run's favourites, comments and messages apart from data left by others. The message test needs a
 * strict order: user A comments, user B replies, and A logs back in to see the badge, reads the
 * list, and sees the badge clear.
 */
package com.tormevex.baike.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.AppTestBase;
import com.tormevex.baike.FavoriteBaikeActivity;
import com.tormevex.baike.R;
import com.tormevex.baike.SettingListActivity;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDataMan;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.MyCommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.login.ThirdLoginActivity;
import com.tormevex.etool.msg.MsgListActivity;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.settings.FeedToMeActivity;
import com.tormevex.etool.settings.SettingActivity;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserIndexActivity;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.wordbook.WordBookActivity;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The me screen, login, profile, favourites, messages and settings. */
public class MeTest extends AppTestBase {

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, so a click that opens no screen fails the
        // comparison instead of throwing.
        return i == null ? null : i.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Saves the user straight to UserDataMan, with no login screen. The nickname is "nick " plus
     * the openId, and the openId is returned so calls can be chained.
     */
    public static String login(String openId) {
        User u = new User();
        u.setOpenId(openId);
        u.setNickname("nick " + openId);
        u.setLoginType("weixin");
        UserDataMan.getUserDataMan().saveUser(u);
        return openId;
    }

    /** Runs a data manager call and waits for its listener: the data, or "fail: msg". */
    static Object call(Consumer<HttpModuleHandleListener> c) {
        Object[] r = new Object[1];
        c.accept(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) { r[0] = datas; }
            public void onFail(Object input, String msg) { r[0] = "fail: " + msg; }
        });
        waitUntil(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void meScreenShowsLoginStateAndLinks() {
        SettingListActivity a = open(SettingListActivity.class);
        assertEquals("你还未登录呢", text(a, R.id.settings_nickname_label));
        a.findViewById(R.id.woSettingBtn).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), next(a));
        // The two arrays pair by index: each button must start the activity class at the same
        // position.
        int[] ids = { R.id.marketBtn, R.id.settingItemBtn, R.id.favorBtn, R.id.wordbookBtn, R.id.msgBtn };
        Class<?>[] to = { MyCommentActivity.class, SettingActivity.class, FavoriteBaikeActivity.class,
                WordBookActivity.class, MsgListActivity.class };
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), next(a));
        }
        // No activity resolves the market Intent here, so the screen toasts instead of starting
        // one.
        a.findViewById(R.id.toMarketBtn).performClick();
        assertEquals("没有找到应用市场", lastToast());

        // The mute toggle is stored in BaikeDataMan, so a reopened screen shows the same label.
        a.findViewById(R.id.notVoiceBtn).performClick();
        assertTrue(BaikeDataMan.getBaikeDataMan().isVideoNotVoice());
        assertEquals("视频静音模式", text(a, R.id.videoVoiceLabel));
        assertEquals("信息流播放已关闭声音", lastToast());

        // A unique openId keeps this login apart from users other tests have saved.
        login("me-" + System.nanoTime());
        a = open(SettingListActivity.class);
        assertTrue(text(a, R.id.settings_nickname_label).startsWith("nick me-"));
        assertEquals("视频静音模式", text(a, R.id.videoVoiceLabel));
        a.findViewById(R.id.woSettingBtn).performClick();
        assertEquals(UserIndexActivity.class.getName(), next(a));
    }

    @Test
    public void loginWithBothButtonsThenProfileAndLogout() {
        ThirdLoginActivity t = open(ThirdLoginActivity.class);
        // Each login button ends by finishing its screen. The saved user's openId, login type and
        // nickname come from that login, and its Gson form carries product "baike".
        t.findViewById(R.id.wxLoginBtn).performClick();
        waitUntil(t::isFinishing);
        User u = UserDataMan.getUserDataMan().getUser();
        assertEquals("wx-YOUR_WX_APP_ID weixin 微信用户", u.getOpenId() + " " + u.getLoginType() + " " + u.getNickname());
        assertTrue(new Gson().toJson(u).contains("\"product\":\"baike\""));
        assertTrue(lastToast().startsWith("登录成功"));

        // A QQ login replaces the WeChat user; its openId, head image URL and sex field come from
        // the QQ profile.
        ThirdLoginActivity q = open(ThirdLoginActivity.class);
        q.findViewById(R.id.qqLoginBtn).performClick();
        waitUntil(q::isFinishing);
        u = UserDataMan.getUserDataMan().getUser();
        assertEquals("qq-YOUR_QQ_APP_ID qq http://files.example/u2.png", u.getOpenId() + " "
                + u.getLoginType() + " " + u.getHeadImgUrl());
        assertTrue(new Gson().toJson(u).contains("\"sex\":1"));

        // Two footprints are saved. The list shows the newer one, the saved word, in row 0, and
        // its rows are maps with title and desc keys.
        UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createLookupWordFootPrint("apple", "苹果"));
        UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createSaveWordFootPrint("apple", "苹果"));
        UserIndexActivity p = open(UserIndexActivity.class);
        assertEquals("QQ用户", text(p, R.id.nickName));
        ListView fl = (ListView) p.findViewById(R.id.footList);
        assertEquals(2, fl.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) fl.getAdapter().getItem(0);
        assertTrue(row.get("title").toString().startsWith("收藏了一个单词"));
        assertEquals("apple 苹果", row.get("desc"));

        // Logging out clears the user, finishes settings, and hides the exit button on a reopened
        // settings screen.
        SettingActivity s = open(SettingActivity.class);
        View exit = s.findViewById(R.id.exitBtn);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertNull(UserDataMan.getUserDataMan().getUser());
        assertEquals("退出成功！", lastToast());
        assertTrue(s.isFinishing());
        assertEquals(View.GONE, open(SettingActivity.class).findViewById(R.id.exitBtn).getVisibility());
    }

    @Test
    public void favouritesListDeleteAndNoUser() {
        // With no user logged in, the favourites screen toasts and closes at once.
        FavoriteBaikeActivity f = open(FavoriteBaikeActivity.class);
        assertEquals("请先登录，谢谢", lastToast());
        assertTrue(f.isFinishing());

        String me = login("fav-" + System.nanoTime());
        for (int i = 1; i <= 2; i++) {
            BaikeActicle b = new Gson().fromJson("{id:" + i + ",title:'T" + i + "',type:'text'}", BaikeActicle.class);
            HSQLDataMan.getDbDataManager().saveFavoriteActicle(b, me);
        }
        f = open(FavoriteBaikeActivity.class);
        ListView lv = (ListView) f.findViewById(R.id.xListView);
        assertEquals(View.VISIBLE, f.findViewById(R.id.noListViewBtn).getVisibility());
        // Position 1 is the first data row, the favourite saved last, id 2. After it is deleted,
        // id 1 moves up to position 1.
        assertEquals(4, lv.getCount()); // header, two rows, footer
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除此收藏吗?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // idle() lets the delete that the dialog button posted run before the store and list are
        // checked.
        assertFalse(HSQLDataMan.getDbDataManager().isExistFavoriteActicle(2L));
        assertTrue(HSQLDataMan.getDbDataManager().isExistFavoriteActicle(1L));
        assertEquals(3, lv.getCount());
        assertEquals("T1", ((BaikeActicle) lv.getItemAtPosition(1)).getTitle());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, lv.getCount()); // the last one gone: header and footer only
    }

    @Test
    public void replyToMyCommentBringsMessageBadgeAndList() {
        long n = System.nanoTime();
        String a = login("ma-" + n);
        Comment c = new Comment();
        c.setSource("baike");
        c.setTargetId("t" + n);
        c.setToTargetId("0");
        c.setContent("hello");
        c.setFromLabel("A");
        // The reply code comes back as a Double, 200.0, in a map.
        assertEquals(200.0, ((Map<?, ?>) call(l -> CommentDataMan.getCommentDataMan().addComment(c, l))).get("code"));
        // Listing A's own comments gives back the server-side id that B's reply must point at
        // through toTargetId.
        List<?> list = (List<?>) call(l -> CommentDataMan.getCommentDataMan().listMyComment(a, "weixin", "baike", l));
        Long id = ((Comment) list.get(0)).getId();

        login("mb-" + n);
        Comment r = new Comment();
        r.setSource("baike");
        r.setTargetId("t" + n);
        r.setToTargetId(String.valueOf(id));
        r.setContent("hi");
        r.setFromLabel("B");
        call(l -> CommentDataMan.getCommentDataMan().addComment(r, l));

        login(a);
        ActivityController<SettingListActivity> sc = Robolectric.buildActivity(SettingListActivity.class).setup();
        TextView badge = (TextView) sc.get().findViewById(R.id.msgNum);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // A single unread reply shows as "1" in the badge.
        assertEquals("1", badge.getText().toString());
        // The badge is refreshed on resume: a logged-out resume hides it, and a new login brings
        // it back.
        UserDataMan.getUserDataMan().unLogin();
        sc.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        login(a);
        sc.pause().resume();
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        sc.get().findViewById(R.id.msgBtn).performClick();
        Intent in = shadowOf(sc.get()).getNextStartedActivity();
        MsgListActivity m = Robolectric.buildActivity(MsgListActivity.class, in).setup().get();
        ListView ml = (ListView) m.findViewById(R.id.msgList);
        // Opening the list marks A's messages read, so the unread count drops to 0 and the badge
        // hides on the next resume.
        assertEquals(1, ml.getAdapter().getCount());
        assertEquals("B回复了你: hi", ((Map<?, ?>) ml.getAdapter().getItem(0)).get("content"));
        assertEquals(0, MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(a));
        sc.pause().resume();
        waitUntil(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void settingsClearCacheUpdateLabelMarketAndFeedback() {
        SettingActivity s = open(SettingActivity.class);
        // Opening settings runs the update check, which both sets the label and shows the update
        // dialog.
        waitUntil(() -> text(s, R.id.updateInfo).equals("发现新版本2.0"));
        assertEquals("发现新版本：英语百科 2.0 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        s.findViewById(R.id.clearCacheBtn).performClick();
        assertEquals("已清除", lastToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tormevex.baike"));
        // Registering a ResolveInfo makes the market Intent resolvable, so the button starts it
        // instead of toasting.
        shadowOf(s.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        s.findViewById(R.id.marketBtn).performClick();
        assertEquals(market.getData(), shadowOf(s).getNextStartedActivity().getData());
        s.findViewById(R.id.feedbackBtn).performClick();
        assertEquals(FeedToMeActivity.class.getName(), next(s));
        s.findViewById(R.id.aboutBtn).performClick();
        assertEquals(FeedToMeActivity.class.getName(), next(s));

        FeedToMeActivity f = open(FeedToMeActivity.class);
        // An empty suggestion is refused with a toast before anything is sent.
        f.findViewById(R.id.sendBtn).performClick();
        assertEquals("请填写您的建议", lastToast());
        ((EditText) f.findViewById(R.id.fankuiEditText)).setText("更多视频");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the send fails at once. The saved NetworkInfo is put back, so the
        // next send goes through, thanks the user and finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        f.findViewById(R.id.sendBtn).performClick();
        assertEquals("发送失败!", lastToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        f.findViewById(R.id.sendBtn).performClick();
        waitUntil(f::isFinishing);
        assertEquals("感谢反馈!", lastToast());
    }
}
