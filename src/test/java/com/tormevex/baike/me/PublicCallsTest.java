/*
 * Calls the footprint store, the user manager, the settings screen's response check, the
 * external-browser forward, the application's typefaces and the comment-title colouring directly.
 * Each test reaches objects through the singletons' getters and checks results or side effects
 * such as toasts and started intents. The footprint test expects an empty store whose ids count up
 * from 1 in save order.
 */
package com.tormevex.baike.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tormevex.AppTestBase;
import com.tormevex.baike.ForwardHelper;
import com.tormevex.baike.SettingListActivity;
import com.tormevex.baike.XiaoYouApplication;
import com.tormevex.etool.comment.NewsUtils;
import com.tormevex.etool.user.FootPrint;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserSQLDataMan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Public calls that no screen makes. */
public class PublicCallsTest extends AppTestBase {

    /**
     * Reads one row at offset 0, which these tests treat as the newest footprint, and unboxes its
     * Integer type.
     */
    static int newestType(UserSQLDataMan db) {
        return db.listFootPrint(0, 1).get(0).getType();
    }

    @Test
    public void footprintsSkipARepeatOfTheNewestOnly() {
        UserSQLDataMan db = UserSQLDataMan.getDbDataManager();
        db.saveFootPrint(FootPrintFactory.createLookupWordFootPrint("cat", "猫"));
        db.saveFootPrint(FootPrintFactory.createLookupWordFootPrint("cat", "猫"));
        assertEquals(1, db.listFootPrintSize());
        db.saveFootPrint(FootPrintFactory.createSaveWordFootPrint("cat", "猫"));
        // This lookup matches the first one but is kept, because the newest row is now the save
        // footprint; only a repeat of the newest row is dropped, so the count reaches 4.
        db.saveFootPrint(FootPrintFactory.createLookupWordFootPrint("cat", "猫"));
        db.saveFootPrint(FootPrintFactory.createListenFootPrint(7L, "听了一篇文章", "Rain", "http://files.example/pic1.png"));
        assertEquals(4, db.listFootPrintSize());
        FootPrint fp = db.listFootPrint(0, 1).get(0);
        // Desc, target id and type are joined so that one assert checks all three: the listen
        // footprint carries desc Rain, target 7 and type 1.
        assertEquals("Rain 7 1", fp.getDesc() + " " + fp.getTargetId() + " " + fp.getType());
        assertEquals(FootPrint.TYPE_LOOKUP_WORD, db.listFootPrint(1, 1).get(0).getType().intValue());
        // a listen footprint with no description repeated is skipped too
        db.saveFootPrint(FootPrintFactory.createListenFootPrint(8L, "听了一篇文章", null, null));
        db.saveFootPrint(FootPrintFactory.createListenFootPrint(8L, "听了一篇文章", null, null));
        assertEquals(5, db.listFootPrintSize());
        // The rows are now 1 lookup, 2 save, 3 lookup, 4 listen 7 and 5 listen 8, because skipped
        // saves take no id; deleting 5 and 4 leaves 3 rows with lookup id 3 newest.
        db.deleteFootPrint(5L);
        db.deleteFootPrint(4L);
        assertEquals(3, db.listFootPrintSize());
        assertEquals(FootPrint.TYPE_LOOKUP_WORD, newestType(db));
    }

    @Test
    public void userDataManCalls() {
        UserDataMan u = UserDataMan.getUserDataMan();
        // A response holding only an openid for this product sets no current user.
        u.weixinToUser("{\"openid\":\"x\"}", "baike");
        assertNull(u.getUser());
        // The fallback user it sets gets an openId starting with auid: or imei:.
        u.defaultToUser();
        User d = u.getUser();
        assertEquals("匿名", d.getNickname());
        assertTrue(d.getOpenId().matches("(auid|imei):.+"));
        // A one-slot array lets the anonymous listener hand back its result, since locals it uses
        // must be effectively final; either callback ends the wait.
        Object[] r = new Object[1];
        u.loginToServer(new com.tormevex.etool.common.dta.HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) { r[0] = datas; }
            public void onFail(Object input, String msg) { r[0] = msg; }
        });
        waitUntil(() -> r[0] != null);
        // Only a completed call yields a Map here; an onFail message would make this cast throw.
        assertEquals(200, ((Map<?, ?>) r[0]).get("code"));
        d.setNickname("改名");
        u.saveUser(d);
        assertEquals("改名", u.getUser().getNickname());
        u.unLogin();
        assertNull(u.getUser());
    }

    @Test
    public void checksBrowserFontsAndCommentTitle() throws Exception {
        SettingListActivity a = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        Map<String, Object> m = new HashMap<>();
        // An empty map passes, while code 500 fails and toasts the map's own msg.
        assertTrue(a.check(m));
        m.put("code", 500);
        m.put("msg", "坏了");
        assertFalse(a.check(m));
        assertEquals("坏了", lastToast());
        // JSON input is handled the same way: numeric code 100 passes, and a non-numeric code
        // fails with the generic failure toast.
        assertTrue(a.check(new JSONObject("{code:100}")));
        assertFalse(a.check(new JSONObject("{code:'x'}")));
        assertEquals("操作失败", lastToast());

        ForwardHelper.toExternBrowser(a, "http://service.example/a");
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://service.example/a", in.getAction() + " " + in.getData());

        XiaoYouApplication app = XiaoYouApplication.getInstance();
        // Each typeface getter returns the same object on repeated calls.
        assertSame(app.getTypeFace(), app.getTypeFace());
        assertSame(app.getTypeFaceRobotLight(), app.getTypeFaceRobotLight());

        TextView tv = new TextView(a);
        // A reply-prefixed title gets two colour spans, and the first ends at index 5, just past
        // the colon after the name A.
        NewsUtils.populateCommentTitle(tv, "回复A : hi");
        Spanned s = (Spanned) tv.getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(5, s.getSpanEnd(spans[0]));
        // Clearing first shows that a title not in the prefixed form leaves the view's text unset.
        tv.setText("");
        NewsUtils.populateCommentTitle(tv, "A: hi");
        assertEquals("", tv.getText().toString());
    }
}
