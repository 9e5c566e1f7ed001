/*
 * Drives the comment screens on Robolectric. Users are made current by saving them directly,
 * CommentActivity is started from the intent the real forward helper builds, and text is typed and
 * sent by clicking the publish controls. Results arrive asynchronously, so the helpers here wait
 * on adapter row counts, the latest toast or listener callbacks before each check.
 */
package com.tormevex.etool.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.AppTestBase;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDataMan;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.msg.Msg;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.publish.view.PublishReplyView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	/** A screen with only a reply panel, posting as source "note" on target 970005. */
	public static class NoteActivity extends SuperCommentActivity {
		/**
		 * Holds the last bean passed to postComments, so the test can see the sender id that was
		 * filled in before posting.
		 */
		Comment posted;

		@Override
		public void postComments(Comment bean) {
			posted = bean;
			super.postComments(bean);
		}

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			PublishReplyView v = new PublishReplyView(this, null);
			// The panel needs comment_view as its id because the tests look it up by that id;
			// initPublishView runs only after the panel is the content view.
			v.setId(R.id.comment_view);
			setContentView(v);
			initPublishView(getSource());
		}

		public String getSource() {
			return "note";
		}

		public String getTargetId() {
			return "970005";
		}
	}

	/**
	 * Saving a User is enough to make it the one posts are sent as, and calling this again
	 * switches users.
	 */
	private static void login(String openId, String nick) {
		User u = new User();
		u.setOpenId(openId);
		u.setNickname(nick);
		u.setLoginType("weixin");
		UserDataMan.getUserDataMan().saveUser(u);
	}

	private static Activity host() {
		return Robolectric.setupActivity(Activity.class);
	}

	/**
	 * The screen receives the same extras a real caller passes: the target id, a title and source
	 * baike.
	 */
	private static CommentActivity open(long target) {
		Activity host = host();
		ForwardHelper.toCommentActivity(host, target, "标题", "baike");
		return Robolectric.buildActivity(CommentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/**
	 * Waits for exactly count rows, so a caller expecting one more row blocks until the new
	 * comment has loaded.
	 */
	private static ListView rows(Activity a, int count) {
		ListView lv = (ListView) a.findViewById(R.id.commentList);
		waitUntil(() -> lv.getAdapter().getCount() == count);
		return lv;
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.publish_input)).setText(text);
		a.findViewById(R.id.publish_send).performClick();
	}

	/**
	 * Only the latest toast is compared, so the text must still be the most recent toast when
	 * polled.
	 */
	private static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Hands the listener's datas back once it completes. */
	private static Object await(java.util.function.Consumer<HttpModuleHandleListener> call) {
		// Holds the datas on success or the message on failure; the first entry is returned, so a
		// failure turns up as a String where callers expect a list or a count.
		List<Object> got = new ArrayList<>();
		call.accept(new HttpModuleHandleListener() {
			public void onComplete(Object input, Object datas) {
				got.add(datas);
			}

			public void onFail(Object input, String msg) {
				got.add(msg);
			}
		});
		waitUntil(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void listsAndReplies() {
		login("c-alice", "Alice");
		CommentActivity first = open(970001);
		send(first, "Nice story");
		waitToast("发布成功");
		// After the success toast, the new comment is the only row and carries the logged-in
		// openId.
		assertEquals("c-alice", ((Comment) rows(first, 1).getAdapter().getItem(0)).getFromId());

		login("c-bob", "Bob");
		CommentActivity a = open(970001);
		ListView lv = rows(a, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.commentNickname)).getText().toString());
		// Clicking a row fills the input with a reply prefix naming that row's nickname, and the
		// prefix stays in the posted content.
		lv.performItemClick(row, 0, 0);
		idle();
		EditText input = (EditText) a.findViewById(R.id.publish_input);
		assertEquals("回复Alice : ", input.getText().toString());
		input.append("thanks");
		a.findViewById(R.id.publish_send).performClick();
		waitToast("回复成功");
		// The reply is appended here as row 1, and a freshly opened screen then loads both rows.
		assertEquals("c-bob", ((Comment) lv.getAdapter().getItem(1)).getFromId());
		Comment reply = (Comment) rows(open(970001), 2).getAdapter().getItem(1);
		assertEquals("回复Alice : thanks", reply.getContent());

		login("c-alice", "Alice");
		// Back as the first user, the message fetch for this product returns one message, raised
		// by the reply.
		List<Msg> msgs = (List<Msg>) await(l -> MsgDataMan.getDataMan().receiveMsgsFromUI(UserConfig.product, l));
		assertEquals(1, msgs.size());
	}

	@Test
	public void asksForLoginThenText() {
		CommentActivity a = open(970002);
		send(a, "hello");
		// With no user logged in, sending only shows the login-first toast, and once a user is
		// logged in, whitespace-only text counts as empty.
		assertEquals("请先登录，再发表评论，谢谢！", lastToast());
		login("c-carol", "Carol");
		send(a, "  ");
		assertEquals("评论为空", lastToast());
	}

	@Test
	public void uploadsPictureAndVoiceThenPosts() throws Exception {
		login("c-dave", "Dave");
		CommentActivity a = open(970003);
		ShadowActivity sa = shadowOf(a);
		// The more panel exposes the gallery button, which starts a GET_CONTENT pick for a result;
		// the result is fed back as a media content Uri.
		a.findViewById(R.id.publish_more).performClick();
		a.findViewById(R.id.publish_gallery).performClick();
		Intent gallery = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
		// The pick leads to a crop request whose EXTRA_OUTPUT names the file that is later
		// uploaded, so bytes are written there before RESULT_OK returns with no data.
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), "picture".getBytes()); // what the cropper writes
		sa.receiveResult(crop, Activity.RESULT_OK, null);

		View rec = a.findViewById(R.id.publish_record);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The first press without the permission only requests it; after granting it, a second
		// press, 3 seconds on the main looper and a release give a 3000 ms voice.
		assertEquals(Manifest.permission.RECORD_AUDIO, sa.getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		PublishReplyView pv = (PublishReplyView) a.findViewById(R.id.comment_view);
		Files.write(pv.getAudio().toPath(), "voice".getBytes()); // the host's recorder writes no bytes
		// The second send comes before the first finishes and gets the wait toast; showedToast
		// searches every toast shown because the success toast may already be the latest.
		send(a, "看图听音");
		send(a, "again");
		idle();
		assertTrue(ShadowToast.showedToast("请稍后再评论"));
		waitToast("发布成功");

		ListView lv = rows(open(970003), 1);
		Comment c = (Comment) lv.getAdapter().getItem(0);
		// Both files are stored as upload URLs, and the row shows the voice length in seconds
		// (3000 ms as 3) along with a visible image.
		assertTrue(c.getImgUrl().startsWith("http://files.example/upload/"));
		assertTrue(c.getSpeakUrl().startsWith("http://files.example/upload/"));
		assertEquals(3000, c.getSpeakTime());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("▶ 3\"", ((TextView) row.findViewById(R.id.fayin)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.mainimage).getVisibility());
	}

	@Test
	public void myCommentsOpenTheirArticle() {
		// Only the first pulled article is stored locally, so one comment's article is found on
		// the device and the other's, target 970004, is not.
		List<BaikeActicle> pulled = (List<BaikeActicle>) await(l -> BaikeDataMan.getBaikeDataMan().pullData(0, "pic", l));
		BaikeActicle stored = pulled.get(0);
		HSQLDataMan.getDbDataManager().saveActicles(pulled.subList(0, 1), "pic");
		login("c-erin", "Erin");
		for (String target : new String[] { String.valueOf(stored.getId()), "970004" }) {
			Comment c = new Comment();
			c.setSource("baike");
			c.setTargetId(target);
			c.setContent("mine");
			c.setToTargetId("0");
			await(l -> CommentDataMan.getCommentDataMan().addComment(c, l));
		}
		Activity host = host();
		CommentForwardHelper.toMyCommentActivity(host, "baike");
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView lv = rows(a, 2);
		View row = lv.getAdapter().getView(0, null, lv);
		// Each row shows its article's title in quotes, and row 0 is the comment on the stored
		// article.
		assertEquals("“ " + stored.getTitle() + " ”", ((TextView) row.findViewById(R.id.commentNickname)).getText().toString());
		// Clicking it opens the detail screen with that article serialized as the news extra,
		// while the other row, whose article is not stored, only shows a toast.
		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BaikeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(stored.getId(), ((BaikeActicle) next.getSerializableExtra("news")).getId());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("该数据已丢失 ", lastToast());
	}

	@Test
	public void subclassPostsForItsSourceAndCounts() throws Exception {
		// The screen is set up before login, and posting still works because the user is read when
		// sending.
		NoteActivity a = Robolectric.setupActivity(NoteActivity.class);
		login("c-frank", "Frank");
		File picture = File.createTempFile("note", ".png");
		Files.write(picture.toPath(), "picture".getBytes());
		((PublishReplyView) a.findViewById(R.id.comment_view)).setImage(picture);
		send(a, "a note");
		waitToast("发布成功");
		assertEquals("c-frank", a.posted.getFromId());
		assertEquals("", ((EditText) a.findViewById(R.id.publish_input)).getText().toString());
		// after a post with a picture, a plain one goes too
		ShadowToast.reset();
		send(a, "again");
		waitToast("发布成功");
		// The summary returns a per-source count as a string: 2 for note on target 970005 and 0
		// for baike on the same target.
		assertEquals("2", await(l -> CommentDataMan.getCommentDataMan().listCommentSummary(970005L, "note", l)));
		assertEquals("0", await(l -> CommentDataMan.getCommentDataMan().listCommentSummary(970005L, "baike", l)));
	}

	@Test
	public void noScrollListMeasuresEveryRow() {
		Activity host = host();
		NoScrollListView lv = new NoScrollListView(host, null);
		lv.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c", "d", "e" }));
		int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		View row = lv.getAdapter().getView(0, null, lv);
		row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Though the list is given an exact height of 10, it measures to all five rows plus the
		// four dividers between them; with 48 px rows and 1 px dividers that is 5 × 48 + 4 = 244.
		lv.measure(width, View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		assertEquals(5 * row.getMeasuredHeight() + 4 * lv.getDividerHeight(), lv.getMeasuredHeight());
	}
}
