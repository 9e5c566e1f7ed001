/*
 * Shows the comments for one target, identified by the "targetId" and "source" intent extras, and
 * lets the user post new comments or replies. CommentDataMan loads the comments into a list that
 * is shared with CommentAdapter, and pull-to-refresh reloads them. Tapping a row sends handler
 * message 10, which marks the next submission as a reply to that row. doReply takes text, image
 * and audio from the PublishReplyView. postComments then uploads any attached files on a worker
 * thread and swaps the local paths for returned URLs, and postBean sends the comment and appends
 * it to the list on success. uploadCount acts as a busy flag that blocks a second post until the
 * current one finishes or fails.
 */
package com.tormevex.etool.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.read.ReadActicle;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts the list, the swipe refresh and the publish panel, and receives image-picker and reply
 * callbacks from that panel through the two listener interfaces.
 */
@SuppressLint("NewApi")
public class CommentActivity extends FragmentActivity implements IImageSelectorActionListener, IReplyListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes chain as follows: a camera or gallery result starts a crop with REQUEST_CROP,
     * and the crop result hands the cropped file to the panel.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_GALLERY = 2;
    private final static int REQUEST_CROP = 3;
    private ReadActicle news;
    private ListView commentList;
    private CommentAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private ImageView refreshDrawable;
    private AnimationDrawable rocketAnimation;
    /**
     * The one list instance that the adapter also holds. refreshComments and postBean change it in
     * place, because assigning a new list here would leave the adapter showing the old one.
     */
    private List<Comment> list;
    private String speakRUrl;
    long targetId;
    /**
     * Set by handler message 10 and cleared by doReply right after replyComment, so only the next
     * submission after a row tap is a reply.
     */
    private boolean isReply;
    /**
     * Index into list of the comment being replied to. It is a direct list index because the
     * adapter is built without a header row.
     */
    private int position;
    private String source;
    /**
     * comment, mainImage, audio and time are copied from the publish panel in doReply and then
     * read by publishComment and replyComment.
     */
    private String comment = "";
    /**
     * A temp file named once in onCreate and reused for every camera capture and crop output while
     * the activity lives.
     */
    private File image;
    private File mainImage = null;
    private File audio = null;
    /**
     * Audio length from the panel, stored as speakTime. The adapter divides speakTime by 1000
     * before giving it to its player.
     */
    private long time;
    /**
     * Zero when idle. While a post is running it holds the number of files being uploaded, or
     * stays zero for a text-only post. Every success and failure path resets it to 0.
     */
    protected int uploadCount = 0;
    private PublishReplyView publishView = null;
    /**
     * Set by doReply before posting and shown by the upload and post callbacks, so the toast text
     * matches whether this was a reply or a new comment.
     */
    private String tips, failTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else in this class changes the result, so the caller always receives RESULT_OK
        // however the screen closes.
        setResult(Activity.RESULT_OK);
        source = getIntent().getStringExtra("source");
        // Falls back to 4 when the caller gives no "targetId" extra.
        targetId = getIntent().getLongExtra("targetId", 4);
        // requestFeature must run before setContentView adds content. The exception is swallowed
        // so the screen still loads when the window refuses the progress feature.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        setContentView(R.layout.comment_list);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getIntent().getStringExtra("title"));
        commentList = (ListView) findViewById(R.id.commentList);

        // getCommentData also stores the new list in the field, so the activity and the adapter
        // share it. hasHead is false, so list positions and row positions match.
        adapter = new CommentAdapter(this, getCommentData(), R.layout.comment_item, handler, false);
        commentList.setAdapter(adapter);

        // First load. The swipe spinner and the refresh image are reset when either callback
        // returns.
        refreshComments();

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click goes through the handler as message 10, with the row position boxed as
                // an Integer in obj.
                handler.sendMessage(handler.obtainMessage(10, position));
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        // The cast needs the refreshdrawable resource to be an animation-list. The image stays
        // visible until the first refresh callback sets it to GONE.
        rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();
        rocketAnimation.start();

        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // Camera output and crop output both go to this same file, so a new pick overwrites the
        // previous image.
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
        rocketAnimation.stop();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // message 10: start a reply to the comment at the list position in msg.obj
            if (msg.what == 10) {
                isReply = true;
                // Unboxes the Integer placed in obj by the item click listener.
                position = (Integer) msg.obj;
                String nickName = list.get(position).getFromLabel();
                // Prefills the input with a reply prefix and the tapped comment's nickname, then
                // opens the panel.
                publishView.setText("回复" + nickName + " : ");
                publishView.showComment();
            }
        }
    };

    public void refreshComments() {
        CommentDataMan.getCommentDataMan().listComment(targetId, source, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The converter in CommentDataMan.listComment returns either a List<Comment> or
                // null when parsing failed.
                List<Comment> comments = (List<Comment>) datas;
                // A null result keeps the comments already shown instead of clearing them.
                if (comments != null) {
                    list.clear();
                    list.addAll(comments);
                    adapter.notifyDataSetChanged();
                }
                // Stops the spinner on both outcomes, so a failed load does not leave it spinning.
                mSwipeLayout.setRefreshing(false);
                refreshDrawable.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Object input, String msg) {
                // Failures are swallowed so a late callback cannot crash the screen.
                try {
                    mSwipeLayout.setRefreshing(false);
                    refreshDrawable.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        });
    }


    private List<Comment> getCommentData() {
        list = new ArrayList<Comment>();
        return list;
    }

    public void postComments(final Comment bean) {
        // Rejects a new post while an earlier upload or post has not reported back.
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }
        uploadCount = 0;
        // Holds at most two files: the image first and the audio second. That order decides which
        // response keys, file0 or file1, carry their URLs.
        final File[] files = new File[2];
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            // uploadCount is both the next array index and the count of files to send.
            files[uploadCount++] = new File(bean.getImgUrl());
        }
        if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
            files[uploadCount++] = new File(bean.getSpeakUrl());
        }
        if (uploadCount > 0) {
            try {
                final Map<String, String> map = new HashMap<String, String>();
                map.put("userId", bean.getFromId());
                // The upload runs off the UI thread because FileUploadUtil.uploadSubmit blocks on
                // the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String response = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s", map, files);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("code");
                            // Any code other than the string "200", or a missing code, counts as
                            // failure and frees the busy flag.
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                                return;
                            }
                            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                // The image, when present, was always files[0], so its URL comes
                                // back as file0.
                                String imgUrl = jsonObject.optString("file0");
                                bean.setImgUrl(imgUrl);
                            }
                            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                String speakUrl = jsonObject.optString("file1");
                                // Audio is file1 only when an image was also sent. For an
                                // audio-only post, files[0] is the audio and the response has only
                                // file0, so the code falls back to that key.
                                if(TextUtils.isEmpty(speakUrl)){
                                    speakUrl=jsonObject.optString("file0");
                                }
                                bean.setSpeakUrl(speakUrl);
                            }
                            // Called on the worker thread. postBean moves the actual request onto
                            // the main handler.
                            postBean(bean);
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

    private void postBean(final Comment bean) {
        UserDataMan.getUserDataMan().getUser();
        final HttpModuleHandleListener handle = new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The posted bean is appended locally instead of reloading the list. It already
                // holds the uploaded http URLs, so the adapter can show its image and player.
                list.add(bean);
                adapter.notifyDataSetChanged();
                // Scrolls to the last row, where the new comment was added.
                commentList.setSelection(commentList.getCount() - 1);
                publishView.clean();
                uploadCount = 0;
                ToastUtils.show(tips);
            }

            @Override
            public void onFail(Object input, String msg) {
                uploadCount = 0;
                ToastUtils.show(failTips);
            }
        };

        // Posting to the handler makes addComment start on the main thread whether postBean was
        // called from the UI or from the upload thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CommentDataMan.getCommentDataMan().addComment(bean, handle);
            }
        });
    }

    private void publishComment() {
        // Builds a top-level comment: toTargetId "0" separates it from a reply, which carries the
        // replied comment's id instead.
        final User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        Comment bean = new Comment();
        bean.setSource(source);
        bean.setContent(comment);
        bean.setTargetId(String.valueOf(targetId));
        bean.setFromId(user.getOpenId());
        bean.setFromLabel(user.getNickname());
        bean.setCreateTime(new Date().getTime());
        bean.setContentType(1);
        bean.setToTargetId("0");
        bean.setFromImgUrl(imgUrl);
        // Local absolute paths are stored here, and postComments replaces them with the uploaded
        // URLs before sending.
        if (audio != null) {
            bean.setSpeakTime(time);
            bean.setSpeakUrl(audio.getAbsolutePath());
        }
        if (mainImage != null) {
            bean.setImgUrl(mainImage.getAbsolutePath());
        }
        postComments(bean);
    }

    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        Comment bean = new Comment();
        bean.setContent(comment);
        bean.setSource(source);

        bean.setTargetId(String.valueOf(targetId));
        bean.setFromId(user.getOpenId());
        bean.setFromLabel(user.getNickname());
        // Uses the id of the comment tapped in message 10. position must still index into list at
        // this point.
        String toTargetId = String.valueOf(list.get(position).getId());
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
     * Only http URLs are played, so comments still carrying local file paths are ignored. Both
     * playback callbacks do nothing.
     */
    public synchronized void playVoice(String speakUrl) {
        if (TextUtils.isEmpty(speakUrl) || !speakUrl.startsWith("http")) return;
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void playover() {

            }
        });
    }

    /**
     * Builds a CSS string that declares a palatino font face from the app assets and uses it for
     * the body, with fixed size, line height and padding.
     */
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes a View so it matches the click-handler signature that layouts bind to.
     */
    public void loginBack(View view) {
        finish();
    }

    /**
     * Reads the whole catchword.js asset into one buffer sized by available() and runs it in the
     * WebView through a javascript: URL. Any error is shown as a toast.
     */
    public void loadCatchWordJs(WebView view) {
        try {
            InputStream is = view.getContext().getAssets().open("scripts/catchword.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String js = new String(buffer, "utf-8");
            view.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the post panel is open, a key press hides the panel and skips super, so the
        // activity does not handle that key.
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and leave the current image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera wrote into image, so the crop reads and writes the same file.
                    PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    // Nothing is cropped when the gallery returns no URI.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    // The crop output is always the temp image file.
                    publishView.setImage(image);
                    break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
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
    public void onDisplayStatusChanged(int status) {

    }

    @Override
    public void doReply() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论，谢谢！");
            return;
        }
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        time = publishView.getAudioLength();
        // A post needs at least one of text, image or audio.
        if (TextUtils.isEmpty(comment) && (mainImage == null) && (audio == null)) {
            ToastUtils.show("评论为空");
            return;
        }
        publishView.minimize();
        // isReply is cleared right after the reply is sent, so the following submission is a
        // top-level comment unless another row is tapped.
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
    }

    /**
     * Swipe gesture callback, which runs the same reload as the first load.
     */
    @Override
    public void onRefresh() {
        refreshComments();
    }
}
