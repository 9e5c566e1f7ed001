/*
 * Shows one encyclopedia article in a WebView placed in the header of a comment list, and adds
 * liking, favoriting, commenting with optional photo or voice, and tap-to-look-up words in the
 * article text. The open method puts the article into the Intent, and onCreate reads it back,
 * builds the header and loads styled HTML. When the page finishes, scripts from the assets are
 * injected, and those scripts call ReadBrowserApi. ReadBrowserApi posts EventData over EventBus to
 * onEventMainThread, which calls query and then showWordQuery to fill the word bar. Comments go
 * from PublishReplyView through doReply to publishComment or replyComment, then postComments
 * uploads any files on a worker thread before postBean sends the comment. The fields list,
 * uploadCount, position and isReply are shared between these steps.
 */
package com.tormevex.etool.baike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentAdapter;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.NoScrollListView;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.listen.SpeakDataMan;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.video.MediaView;
import com.tormevex.etool.video.NativeResponse;
import com.tormevex.etool.video.VideoActicle;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity registers itself as the listener for PublishReplyView's reply and image callbacks
 * and for SwipeRefreshLayout's pull-to-refresh, so those views call back into the methods at the
 * end of the class.
 */
@SuppressLint("NewApi")
public class BaikeDetailActivity extends FragmentActivity implements IImageSelectorActionListener, IReplyListener,SwipeRefreshLayout.OnRefreshListener {
	private NoScrollListView commentList;
	private ImageView favorBtn;
	private RelativeLayout headview;
	private BaikeActicle news;
	private CommentAdapter adapter;
	/**
	 * The like, comment and share counters start at fixed values. Only smileCount changes, through
	 * the smile and sad buttons, and setCommentCountText renders all three.
	 */
	private int smileCount = 230;
	private int commentCount = 20;
	private int shareCount = 50;
	/**
	 * isSmileClick and isSadClick are never both true, because each button's handler clears the
	 * other flag before setting its own.
	 */
	private boolean isSmileClick;
	private WebView mWebView;
	private boolean isSadClick;
	private View bgCatchPanel;
	private ImageView favorWordBtn;
	private ImageView userIcon;
	private View wordCatchBar;
	private TextView wordText;
	private TextView wordMeanText;
	private TextView wordSpellText;
	private ImageView readBtn;
	private TextView commentCounttextView;
	private TextView waitLabel;
	ReadBrowserApi readBrowserApi;
	/**
	 * x and y hold the tapped position as decimal strings that are fractions of the WebView size.
	 * refreshDialogPosition multiplies them by the WebView's width and height.
	 */
	private String x = "0";
	private String y = "0";
	private AnimationDrawable rocketAnimation;
	private ImageView refreshDrawable;
	/**
	 * Holds the pronunciation URL of the last word shown with a spelling. showWordQuery sets it,
	 * and playVoice reads it.
	 */
	private String speakRUrl;
	private ImageView smile;
	private ImageView sad;
	private ImageView share;
	private SwipeRefreshLayout mSwipeLayout; // 下拉刷新
	/**
	 * This is the same ArrayList instance that the adapter received from getCommentData. It must
	 * be changed in place, with clear, addAll or add, so that notifyDataSetChanged shows the
	 * change.
	 */
	private List<Comment> list;
	// 发表评论相关
	private PublishReplyView publishView = null;
	/**
	 * This temporary file is the camera's output, the crop's output and the image handed to
	 * publishView.
	 */
	private File image;
	private String comment = "";
	/**
	 * These request codes route the results in onActivityResult: camera and gallery both lead to a
	 * crop, and the crop result is shown in publishView.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;
	/**
	 * doReply copies these from publishView, and publishComment and replyComment read them when
	 * they build the comment.
	 */
	private File mainImage = null;
	private File audio = null;
	private long time;
	/**
	 * The handler sets these on message 10. replyComment uses position as an index into list.
	 */
	private boolean isReply;
	private int position;
	private View loadPanel;
	/**
	 * doReply sets these toast texts before posting, because the asynchronous upload and post
	 * callbacks read them.
	 */
	private String tips;
	private String failTips;
	/**
	 * Holds the number of files being uploaded. While it is above zero, postComments refuses new
	 * comments, and it goes back to 0 on each success or failure path.
	 */
	protected int uploadCount = 0;
	private WordQuery queryingWord;
	private WordQuery mWordQuery;
	private ImageView mainimage;

	/**
	 * Does nothing if the article or the activity is null. The "id" extra carries the title
	 * string, and onCreate reads only the serialized "news" extra. The activity is started for a
	 * result with request code 0, and onCreate always sets RESULT_OK.
	 */
	public static void open(BaikeActicle news, Activity activity) {
		if (news == null || activity == null) {
			return;
		}
		Intent intent = new Intent(activity, BaikeDetailActivity.class);
		intent.putExtra("id", String.valueOf(news.getTitle()));
		intent.putExtra("title", news.getTitle());
		intent.putExtra("news", news);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
				R.anim.listen_activity_open_out_anim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws. Both calls are
		// wrapped so that a window that refuses the progress feature still opens.
		setResult(RESULT_OK);
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {
		}
		// The code below uses news without a null check, so the activity needs the "news" extra
		// that open supplies.
		news = (BaikeActicle) getIntent().getSerializableExtra("news");
		setContentView(R.layout.baike_detail);
		// The header is inflated without a parent and added to the list at the addHeaderView call,
		// so the article, WebView and buttons scroll together with the comments.
		headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.baike_head, null);
		mainimage = (ImageView) headview.findViewById(R.id.mainimage);
		TextView titleText = (TextView) headview.findViewById(R.id.titleText);
		titleText.setText(news.getTitle());
		waitLabel = (TextView) findViewById(R.id.waitLabel);
		favorBtn = (ImageView) headview.findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favoriting needs a logged-in user. The article id decides whether to save, under
				// the user's openId, or to delete, and the icon then shows the new state.
				User user = UserDataMan.getUserDataMan().getUser();
				if (user == null) {
					ToastUtils.show("请先登录");
					return;
				}
				if (!HSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
					HSQLDataMan.getDbDataManager().saveFavoriteActicle(news, user.getOpenId());
					favorBtn.setImageResource(R.drawable.listenfavored);
				} else {
					HSQLDataMan.getDbDataManager().deleteFavoriteActicle(news.getId());
					favorBtn.setImageResource(R.drawable.listenfavor);
				}
			}
		});
		commentList = (NoScrollListView) findViewById(R.id.commentList);
		// getCommentData also assigns the field list, so the adapter and this activity share one
		// list from here on.
		adapter = new CommentAdapter(BaikeDetailActivity.this, getCommentData(),
				R.layout.comment_item, handler, true);

		commentList.addHeaderView(headview);
		commentList.setAdapter(adapter);
		refreshComments();

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
									long id) {
				// pos counts header rows. With one header, tapping the first comment gives pos 1
				// and position 0, which opens the comment screen. The handler then subtracts 1
				// again, so tapping pos 2 gives position 1, which selects list index 0 for a
				// reply.
				int count = commentList.getHeaderViewsCount();
				int position = pos - count;
				if (position == 0) {
					ForwardHelper.toCommentActivity(BaikeDetailActivity.this, news.getId(), news.getTitle(),"baike");
				}
				handler.sendMessage(handler.obtainMessage(10, position));
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		userIcon = (ImageView) headview.findViewById(R.id.userIcon);
		// The avatar is bound only when the article has a photo URL.
		if (!TextUtils.isEmpty(news.getPhotoUrl())) {
			ImageManager.bindCircleImage(userIcon, news.getPhotoUrl(), 100);
		}

		mWebView = (WebView) headview.findViewById(R.id.webview);
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setVerticalScrollBarEnabled(true); // 垂直显示
		WebSettings webSettings = mWebView.getSettings();
		// The bridge is registered under the name "readBrowserApi" before any page loads, so the
		// injected scripts can call it by that name.
		readBrowserApi = new ReadBrowserApi();
		mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
		loadData(news.getTitle());
		mWebView.getSettings().setAppCacheEnabled(true);
		enableCookies();
		webSettings.setJavaScriptEnabled(true);
		// This registration receives EventData in onEventMainThread, and onDestroy unregisters it.
		EventBus.getDefault().register(this);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				System.out.println("shouldInterceptRequest:" + url);
				url.endsWith("cj_all_picture.png");
				return null;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigation is swallowed (true) for any URL without the view_escape_identify=1
				// marker, so ordinary links in the article do nothing. A null URL or a marked URL
				// loads in place.
				if (url != null) {
					boolean contains = url.contains("view_escape_identify=1");
					if (!contains) {
						// return true 不在本地打开页面
						return true;
					}
				}

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadCatchWordJs(view);
				loadInitial(view);
				rocketAnimation.stop();
				refreshDrawable.setVisibility(View.GONE);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				BaikeDetailActivity.this.setTitle("Loading...");
				BaikeDetailActivity.this.setProgress(progress * 100);
				if (progress == 100) {
					BaikeDetailActivity.this.setTitle(webView.getUrl());
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return false;
			}

		});

		// The word-lookup views live in the activity layout, not in the list header, so they stay
		// put while the list scrolls.
		bgCatchPanel = findViewById(R.id.catchtips_Panel);
		favorWordBtn = (ImageView) findViewById(R.id.favorWordBtn);
		waitLabel = (TextView) findViewById(R.id.waitLabel);
		wordCatchBar = findViewById(R.id.wordCatchBar);
		wordText = (TextView) findViewById(R.id.word);
		wordMeanText = (TextView) findViewById(R.id.wordMeans);
		wordSpellText = (TextView) findViewById(R.id.wordSpell);
		readBtn = (ImageView) findViewById(R.id.readBtn);
		readBtn.setBackgroundResource(R.drawable.readbtn);

		bgCatchPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the dim backdrop dismisses the backdrop and the word bar together.
				bgCatchPanel.setVisibility(View.GONE);
				wordCatchBar.setVisibility(View.GONE);
			}
		});

		readBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both this button and the spelling text play the current speakRUrl.
				playVoice(speakRUrl);
			}
		});

		wordSpellText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				playVoice(speakRUrl);
			}
		});

		commentCounttextView = (TextView) headview.findViewById(R.id.commentCounttextView);
		setCommentCountText();
		commentCounttextView.setTypeface(EToolApplication.getRobotTypeFace(), Typeface.NORMAL);
		refreshDrawable = (ImageView) headview.findViewById(R.id.refreshDrawable);
		refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);

		// The cast works only because refreshdrawable is an animation drawable. It is started near
		// the end of onCreate and stopped in onPageFinished.
		rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();

		smile = (ImageView) headview.findViewById(R.id.smile);
		smile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A like can't be undone by tapping again. Switching from dislike adds 2,
				// cancelling the -1 and applying +1: 230 becomes 229 after sad and 231 after
				// smile.
				if (!isSmileClick) {
					// 如果吐槽点了则减回来
					if (isSadClick) {
						isSadClick = false;
						sad.setImageResource(R.drawable.sad);
						smileCount += 2;
					} else {
						smileCount++;
					}
					isSmileClick = true;
					smile.setImageResource(R.drawable.smile_click);
					setCommentCountText();
				}
			}
		});

		sad = (ImageView) headview.findViewById(R.id.sad);
		sad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// This mirrors the smile handler. Switching from like subtracts 2, so 231 goes
				// back to 229.
				if (!isSadClick) {
					// 如果点赞
					if (isSmileClick) {
						isSmileClick = false;
						smile.setImageResource(R.drawable.smile);
						smileCount -= 2;
					} else {
						smileCount--;
					}
					isSadClick = true;
					sad.setImageResource(R.drawable.sad_click);
					setCommentCountText();
				}

			}
		});

		share = (ImageView) headview.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.show("分享成功");

			}
		});

		rocketAnimation.start();
		publishView = (PublishReplyView) findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		// A file with a random name in the external temp directory is reused for every photo taken
		// or chosen on this screen.
		image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
		// Runs last because it needs mainimage and favorBtn, which are bound above.
		initContent();
	}


	/**
	 * Makes the favorite icon match the database; the article id decides between the outlined and
	 * filled icon.
	 */
	private void refreshFavor() {
		if (!HSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
			favorBtn.setImageResource(R.drawable.listenfavor);
		} else {
			favorBtn.setImageResource(R.drawable.listenfavored);

		}
	}

	/**
	 * A video article gets a MediaView built from its landing page, image, title, id and author,
	 * and the static image is hidden. An image article with an image URL shows that image instead.
	 */
	private void initContent() {
		if (news.isVideoType()) {
			VideoAdRenderer videoAdRender = new VideoAdRenderer(
					new ViewBinder.Builder(R.layout.baike_head)
							.videoId(R.id.mediaView)
							.mainImageId(R.id.mainimage)
							.build());
			MediaView mediaView = (MediaView) findViewById(R.id.mediaView);
			videoAdRender.renderAdView(mediaView,
					new NativeResponse(new VideoActicle(news.getLandpage(),news.getImgUrl(),news.getTitle(),news.getId(),news.getUserName())));
			mainimage.setVisibility(View.GONE);

		}

		if (news.isImageType() &&  !TextUtils.isEmpty(news.getImgUrl())) {
			ImageManager.bindImage(mainimage, news.getImgUrl());
			mainimage.setVisibility(View.VISIBLE);
		}

		refreshFavor();
	}

	/**
	 * Reloads comments for this article under the "baike" source. The list contents are replaced
	 * only on a non-null result. Success and failure both stop the swipe spinner and hide the
	 * header's loading image.
	 */
	public void refreshComments(){
		long targetId = news.getId();
		CommentDataMan.getCommentDataMan().listComment(targetId, "baike", new HttpModuleHandleListener() {
			@Override
			public void onComplete(Object input, Object result) {
				List<Comment> datas = (List<Comment>) result;
				if (datas != null) {
					list.clear();
					list.addAll(datas);
					adapter.notifyDataSetChanged();
				}
				mSwipeLayout.setRefreshing(false);
				refreshDrawable.setVisibility(View.GONE);

			}

			@Override
			public void onFail(Object input, String msg) {
				try {
					mSwipeLayout.setRefreshing(false);
					refreshDrawable.setVisibility(View.GONE);
				}catch (Exception e){
				}
			}
		});
	}

	/**
	 * Must run before anything reads list, because it creates and assigns the list; the adapter
	 * constructor in onCreate calls it.
	 */
	private List<Comment> getCommentData() {
		list = new ArrayList<Comment>();
		return list;
	}

	/**
	 * 发表评论
	 * @param bean
	 */

	public void postComments(Comment bean) {
		// uploadCount doubles as a busy flag, so a second post while files are uploading is
		// rejected with a toast.
		if (uploadCount > 0) {
			ToastUtils.show("请稍后再评论");
			return;
		}
		uploadCount = 0;
		// The image goes into the first slot and the audio into the next free one. The server
		// returns their URLs as file0 and file1 in the same order.
		File files[] = new File[2];
		if (!TextUtils.isEmpty(bean.getImgUrl())) {
			files[uploadCount++] = new File(bean.getImgUrl());
		}
		if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
			files[uploadCount++] = new File(bean.getSpeakUrl());
		}
		if (uploadCount > 0) {

			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", bean.getFromId());
				// The upload runs on a worker thread. On success, handler.post moves postBean back
				// to the main thread, because postBean touches the list and the views.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String uploadResult = FileUploadUtil.uploadSubmit(
									"http://files.example/filesystem/file.s",
									map, files);
							JSONObject jsonObject = new JSONObject(uploadResult);
							String status = jsonObject.optString("code");
							// The response's "code" is compared as a string, so anything other
							// than "200" counts as a failure and re-enables posting.
							if (!"200".equals(status)) {
								uploadCount = 0;
								ToastUtils.show(failTips);
							} else {
								// 获取图片和录音
								if (!TextUtils.isEmpty(bean.getImgUrl())) {
									String imgUrl = jsonObject.optString("file0");
									bean.setImgUrl(imgUrl);
								}

								// With image and audio, the audio is file1. With audio only, it
								// was sent first, so file1 is empty and file0 is used instead.
								if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
									String speakUrl = jsonObject.optString("file1");
									if (TextUtils.isEmpty(speakUrl)) {
										speakUrl = jsonObject.optString("file0");
									}
									bean.setSpeakUrl(speakUrl);
								}
								handler.post(new Runnable() {

									@Override
									public void run() {
										postBean(bean);
									}
								});

							}

						} catch (Exception e) {
							e.printStackTrace();
							uploadCount = 0;
							ToastUtils.show(failTips);
						}

					}
				}).start();

			} catch (Exception e) {

				e.printStackTrace();
			}

		} else {
			postBean(bean);
		}
	}

	/**
	 * Sends the finished comment. On success, the comment is appended to the local list instead of
	 * reloading from the server, and the list scrolls to its last row. getCount includes the
	 * header, so the last row is at count-1. On success the input view is also cleared and the
	 * success toast is shown.
	 */
	private void postBean(final Comment bean) {
		CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {
			@Override
			public void onComplete(Object input, Object c) {
				uploadCount = 0;
				list.add(bean);
				adapter.notifyDataSetChanged();
				commentList.setSelection(commentList.getCount() - 1);
				publishView.clean();
				ToastUtils.show(tips);
			}

			@Override
			public void onFail(Object input, String msg) {
				uploadCount = 0;
				ToastUtils.show(failTips);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				position = (Integer) msg.obj - 1;
				if (position < list.size() && position >= 0) {
					isReply = true;
					Comment repliedComment = list.get(position);
					String name = repliedComment.getFromLabel();
					publishView.setText("回复" + name + " : ");
					publishView.showComment();
				}
			}
		};
	};

	/**
	 * Builds a top-level comment, with toTargetId "0", from the text and attachments that doReply
	 * captured. Attachment paths are local here, and postComments replaces them with uploaded
	 * URLs.
	 */
	private void publishComment() {
		User user = UserDataMan.getUserDataMan().getUser();

		if (user == null) {
			ToastUtils.show("请先登录，在发表评论");
			return;
		}
		String imgUrl = user.getHeadImgUrl();
		Comment bean = new Comment();
		bean.setSource("baike");
		bean.setContent(comment);
		bean.setTargetId(String.valueOf(news.getId()));
		bean.setFromId(user.getOpenId());
		bean.setFromLabel(user.getNickname());
		bean.setCreateTime(new Date().getTime());
		bean.setContentType(1);
		bean.setToTargetId("0");
		bean.setFromImgUrl(imgUrl);
		if (audio != null) {
			bean.setSpeakTime(time);
			bean.setSpeakUrl(audio.getAbsolutePath());
		}
		if (mainImage != null) {
			bean.setImgUrl(mainImage.getAbsolutePath());
		}
		postComments(bean);
	}

	/**
	 * Builds a reply to list[position], with the replied comment's id as toTargetId. doReply calls
	 * this only while isReply is true, and the handler sets isReply only after its range check.
	 */
	private void replyComment() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，在发表评论");
			return;
		}
		String imgUrl = user.getHeadImgUrl();
		Comment bean = new Comment();
		bean.setContent(comment);
		bean.setSource("baike");
		bean.setTargetId(String.valueOf(news.getId()));
		bean.setFromId(user.getOpenId());
		bean.setFromLabel(user.getNickname());
		Comment repliedComment = list.get(position);
		String toTargetId = String.valueOf(repliedComment.getId());
		bean.setContentType(1);
		bean.addReplyCount();
		bean.setCreateTime(new Date().getTime());
		bean.setToTargetId(toTargetId);
		bean.setFromImgUrl(imgUrl);
		if (audio != null) {
			bean.setSpeakTime(time);
			bean.setSpeakUrl(audio.getAbsolutePath());
		}
		if (mainImage != null) {
			bean.setImgUrl(mainImage.getAbsolutePath());
		}
		postComments(bean);

	}



	/**
	 * 播放发音
	 *
	 * @param speakUrl
	 */
	public synchronized void playVoice(String speakUrl) {
		if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
			ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {

				@Override
				public void success() {

				}

				@Override
				public void playover() {

				}
			});
		}
	}

	/**
	 * Wraps the given HTML body in a head with a UTF-8 charset, a fixed-scale viewport and the CSS
	 * from loadFont. The article's raw URL is the base, so relative links and images resolve
	 * against it. onCreate passes the article title as the body.
	 */
	public void loadData(String data) {
		String s = "<head>\n"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n"
				+ "<style type='text/css'> \n<!--\n\n" + loadFont() + "\n-->\n </style>\n</head>\n" + data;
		mWebView.loadDataWithBaseURL(news.getRawUrl(), s, "text/html", "utf-8", null);
	}

	public String loadFont() {
		StringBuilder sb = new StringBuilder();
		sb.append("body {");
		sb.append("font-family:'palatino';");
		sb.append("line-height:36px;");
		sb.append("font-size:18px;");
		sb.append("padding:12px;");
		sb.append("}\n");
		sb.append("@font-face {");
		sb.append("font-family: 'palatino';");
		sb.append("font-style: normal;");
		sb.append("font-weight: normal;");
		sb.append("src: url('file:///android_asset/palatino.ttf') ;}\n");
		return sb.toString();
	}

	public void loginBack(View view) {
		this.finish();
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and runs it as a javascript: URL in
	 * the page. Any failure shows a toast instead of throwing.
	 */
	public void loadCatchWordJs(WebView view) {
		try {
			InputStream is = view.getContext().getAssets().open("scripts/catchword.js");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			view.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception e) {
			Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void loadBasic(WebView view) {
		try {
			InputStream is = view.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			view.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception e) {
			Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * jQuery is injected before initial.js so that initial.js can use it.
	 */
	public void loadInitial(WebView view) {
		loadBasic(view);
		try {
			InputStream is = view.getContext().getAssets().open("scripts/initial.js");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			view.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception e) {
			Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setCommentCountText() {
		// With the starting values this reads "好笑 230·评论 20·分享 50".
		String text = "好笑 " + smileCount + "·评论 " + commentCount + "·分享 " + shareCount;
		commentCounttextView.setText(text);
	}

	/**
	 * The page calls these methods off the main thread, so each one only posts an event to
	 * EventBus. play sends type 0 with no coordinates, addLine sends type 1, and showTranslate
	 * sends type 2 with "x,y" in data2.
	 */
	@SuppressLint("JavascriptInterface")
	class ReadBrowserApi {
		@JavascriptInterface
		public void play(String url, String text) {
			EventData ed = new EventData();
			ed.type = 0;
			ed.data = text;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void addLine(String text, String p) {
			EventData ed = new EventData();
			ed.type = 1;
			ed.data = text;
			ed.data2 = p;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void showTranslate(String txt, String x, String y) {
			EventData ed = new EventData();
			ed.type = 2;
			ed.data = txt;
			ed.data2 = x + "," + y;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void hideTranslate() {
			EventBus.getDefault().post(8);
		}
	}

	/**
	 * type tells the events apart. data is the word or text, and data2 is a comma-separated pair
	 * when present.
	 */
	class EventData {
		int type;
		String data;
		String data2;
	}

	/**
	 * type is not checked. Any event whose data2 splits into at least two parts starts a lookup.
	 * For example, showTranslate("apple","0.3","0.6") gives data2 "0.3,0.6", so x is "0.3" and y
	 * is "0.6". play events have no data2 and are skipped.
	 */
	public void onEventMainThread(EventData ed) {
		if (!TextUtils.isEmpty(ed.data2)) {
			String[] p = ed.data2.split(",");
			if (p.length >= 2) {
				x = p[0];
				y = p[1];
				WordQuery wq = new WordQuery();
				wq.setWord(ed.data);
				wq.setX(x);
				wq.setY(y);
				query(wq);
			}
		}
	}

	/**
	 * Shows the backdrop and the waiting text, positions the bar, and asks SpeakDataMan about the
	 * word. The result map's "wordResult" entry fills the bar. On failure, the error text stays
	 * visible until the backdrop is tapped.
	 */
	public void query(final WordQuery wordQuery) {
		queryingWord = wordQuery;
		x = wordQuery.getX();
		y = wordQuery.getY();
		bgCatchPanel.setVisibility(View.VISIBLE);
		waitLabel.setVisibility(View.VISIBLE);
		waitLabel.setText("正在查询，请等待...");
		wordMeanText.setText("");
		refreshDialogByDelay();
		SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(),
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object o, String msg) {
						waitLabel.setText("查询失败,请重试!");
					}

					@Override
					public void onComplete(Object o, Object s) {
						WordQuery word = (WordQuery) ((Map) s).get("wordResult");
						if (word != null){
							showWordQuery(word);
						}
						waitLabel.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Only non-empty fields are written, so an empty field keeps the previous word's text. A
	 * spelling shows the spelling and play button and updates speakRUrl. Without one, both are
	 * hidden and speakRUrl keeps its old value. The favorite button's listener is rebound on each
	 * call, so it always acts on the latest word.
	 */
	public void showWordQuery(final WordQuery wordQuery) {
		if (wordQuery == null)
			return;
		mWordQuery = wordQuery;
		if (!TextUtils.isEmpty(wordQuery.getMean())) {
			wordMeanText.setText(wordQuery.getMean());
		}
		if (!TextUtils.isEmpty(wordQuery.getWord())) {
			wordText.setText(wordQuery.getWord());
		}

		if (!TextUtils.isEmpty(wordQuery.getSpell())) {
			wordSpellText.setText(wordQuery.getSpell());
			wordSpellText.setVisibility(View.VISIBLE);
			readBtn.setVisibility(View.VISIBLE);
			speakRUrl = wordQuery.getSpeakResourceUrl();
		} else {
			wordSpellText.setVisibility(View.GONE);
			readBtn.setVisibility(View.GONE);
		}
		bgCatchPanel.setVisibility(View.VISIBLE);
		refreshDialogByDelay();
		favorWordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleWordBarStatus(wordQuery.getWord(), wordQuery);
			}
		});
		favorWordBtn.setVisibility(View.VISIBLE);
		refreshWordBarStatus(wordQuery.getWord());
		readBtn.setBackgroundResource(R.drawable.readbtn);
	}

	/**
	 * Waits 50 ms before positioning, so the views made visible just before have been laid out.
	 * The Handler attaches to the calling thread's looper, which is the main thread in every
	 * caller here.
	 */
	public void refreshDialogByDelay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDialogPosition();
			}
		}, 50);
	}

	/**
	 * Converts the stored fractions into pixels against the WebView size, for example "0.5" on a
	 * 720 px wide WebView gives 360. Float.parseFloat throws if x or y is not a number.
	 */
	public void refreshDialogPosition() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float dialogWidth = dm.widthPixels;
		float webviewHeight = mWebView.getHeight();
		float x = Float.parseFloat(this.x) * mWebView.getWidth();
		float y = Float.parseFloat(this.y) * webviewHeight;
		float offsetTop = 0;
		float offsetTopBar = 0;
		float leftest = dialogWidth - 100;
		float bottomSpan = mWebView.getHeight() - y - wordCatchBar.getHeight() - 60;
		if (bottomSpan < 0) {
			float ch = wordCatchBar.getHeight();
			offsetTop = y - 75;
			offsetTopBar = y - ch - 45;
		} else {
			offsetTop = y + 50 - 30;
		}
		if (x < 40) {
			x = 40;
		}
		if (x > leftest) {
			x = leftest;
		}
		ViewGroup.MarginLayoutParams topLayoutParams = (ViewGroup.MarginLayoutParams) wordCatchBar
				.getLayoutParams();
		// Sets the margins in pixels and then makes the bar visible.
		topLayoutParams.setMargins(30, 788, 30, 0);
		wordCatchBar.setLayoutParams(topLayoutParams);
		wordCatchBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the add icon when the word is not in the word book and the delete icon when it is.
	 */
	public void refreshWordBarStatus(String word) {
		boolean existWordBook = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
		if (!existWordBook) {
			favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
		} else {
			favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
		}
	}

	/**
	 * Removes the word if the word book already has it. Otherwise it saves the word with this
	 * article's id, its meaning, spelling and audio URL, and records a footprint. Only adding
	 * records a footprint.
	 */
	public void toggleWordBarStatus(String word, WordQuery wordQuery) {
		boolean existWordBook = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
		if (existWordBook) {
			WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
			favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
		} else {
			WordBook wb = new WordBook();
			wb.setWord(word);
			wb.setNewsId(news.getId());
			wb.setMeans(wordQuery.getMean());
			wb.setSpell(wordQuery.getSpell());
			wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
			WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
			favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);

			// save footprint
			UserSQLDataMan.getDbDataManager().saveFootPrint(
					FootPrintFactory.createSaveWordFootPrint(wordQuery.getWord(), wordQuery.getMean()));
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the destroyed activity stops receiving
		// events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the post panel is open, any key, Back included, only closes the panel and returns
		// false, not calling the default handling.
		if (publishView.isPostPanelVisible()) {
			publishView.hidePostPanel();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void enableCookies() {
		// createInstance must run before getInstance. onPause and onResume stop and restart
		// syncing, so startSync is called again right after onCreate.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. A camera photo is cropped in place. A gallery
		// pick is cropped from its URI into image, and a pick without a URI is dropped. The crop
		// result is handed to the input view.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CAMERA:
				PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(),
						REQUEST_CROP);
				break;
			case REQUEST_GALLERY:
				if (data.getData() != null) {
					PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(),
							REQUEST_CROP);
				}
				break;
			case REQUEST_CROP:
				publishView.setImage(image);
				break;
		}
	}

	@Override
	public void onPhotoTake() {
		// The camera writes directly into the shared temp file, which the REQUEST_CAMERA case then
		// crops.
		PublishUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);

	}

	@Override
	public void onImageSelect() {
		PublishUtils.selectImage(this, REQUEST_GALLERY);

	}

	@Override
	public void onImageCancel() {
		publishView.setImage(null);

	}

	@Override
	public void doReply() {
		// Copies the input view's text, image, audio and length before deciding. At least one of
		// text, image or audio is required. isReply chooses a reply or a new comment and is
		// cleared after a reply, so the next post is top-level.
		this.comment = publishView.getComment();
		this.mainImage = publishView.getImage();
		this.audio = publishView.getAudio();
		this.time = publishView.getAudioLength();
		if (!TextUtils.isEmpty(comment) || mainImage != null || audio != null) {
			publishView.minimize();
			if (isReply) {
				tips = "回复成功";
				failTips = "回复失败";
				replyComment();
				isReply = false;
			} else {
				tips = "发布成功";
				failTips = "发布失败";
				publishComment();
			}
		} else {
			ToastUtils.show("评论为空");
		}

	}

	@Override
	public void onDisplayStatusChanged(int status) {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the comment list through the same path as onCreate.
		refreshComments();
	}

}
