/*
 * Runs the reply panel for comment-posting screens: it gathers text, an optional cropped photo and
 * optional audio, then posts a Comment. Photos go from camera or gallery into a crop whose output
 * file is the image field, and the crop result is shown in the panel. On reply, the panel's
 * contents are copied into fields and built into a Comment holding local file paths. postComments
 * uploads any files on a worker thread, swaps the paths for the returned URLs, and hands the bean
 * to postBean, which calls CommentDataMan.addComment. uploadCount serves as the in-progress marker
 * and is reset to 0 on every outcome.
 */
package com.tormevex.etool.comment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for screens with a reply panel. Subclasses supply the source and target id, and call
 * initPublishView once their layout contains comment_view.
 */
public abstract class SuperCommentActivity extends EToolActivity  implements IImageSelectorActionListener,IReplyListener
{
	/**
	 * Stays null until initPublishView runs; onKeyDown and the result and reply callbacks use it
	 * without a check.
	 */
	protected PublishReplyView publishView = null;

	/**
	 * Snapshot of the panel taken by doReply and read by publishComment.
	 */
	private String comment = "";
	private File mainImage = null;
	private File audio = null;
	private Handler commentHandler;
	private long time;
	private String tips = "发布成功";
	private String failTips = "发布失败";
	
	public abstract String getSource();

	public abstract String getTargetId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One temp file with a random name serves as both the camera output and the crop
		// destination for this activity's lifetime.
		image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
		commentHandler = new Handler();
	}

	public void initPublishView(String source) {
		publishView = (PublishReplyView)findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		publishView.setVisibility(View.VISIBLE);
		this.source = source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results chain in order: camera or gallery leads to a crop into the image file, and only
		// the crop result puts the image in the panel.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA: { // 拍照
				PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
				break;
			}
			case REQUEST_GALLERY: { // 选图
				if (data.getData() != null) {
					PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
				}
				break;
			}
			case REQUEST_CROP: { //截图
				publishView.setImage(image);
				break;
			}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, hides a visible post panel; the event then returns false without
		// reaching the superclass.
		if (publishView.isPostPanelVisible()) {
			publishView.hidePostPanel();
			return false;
		}
		return super.onKeyDown(keyCode, event);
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
		if(user == null){
			ToastUtils.show("请先登录，再发表评论，谢谢！");
		}else
		{
			comment = publishView.getComment();
			mainImage = publishView.getImage();
			audio = publishView.getAudio();
			time = publishView.getAudioLength();
			// A post needs at least one of text, image or audio.
			if (!TextUtils.isEmpty(comment) || mainImage!= null || audio!= null) {
				publishView.minimize();
				tips = "发布成功";
				failTips = "发布失败";
				publishComment();
			} else {
				ToastUtils.show("评论为空");
			}
		}
	}

	private void publishComment(){
		User user = UserDataMan.getUserDataMan().getUser();
		if(user == null){
			ToastUtils.show("请先登录，在发表评论");
		}else{
			String imgUrl = user.getHeadImgUrl();

			final Comment bean = new Comment();
			bean.setSource(getSource());
			bean.setContent(comment);
			bean.setTargetId(getTargetId());
			bean.setFromId(user.getOpenId());
			bean.setFromLabel(user.getNickname());
			bean.setCreateTime(new Date().getTime());
			bean.setContentType(1);
			bean.setToTargetId("0");
			bean.setFromImgUrl(imgUrl);
			// Local absolute paths are stored for now; postComments relies on them to know what to
			// upload and then replaces them with server URLs.
			if(audio != null){
				bean.setSpeakTime(time);
				bean.setSpeakUrl(audio.getAbsolutePath());
			}
			if(mainImage != null){
				bean.setImgUrl(mainImage.getAbsolutePath());
			}
			postComments(bean);
		}
	}

	protected File image;
	private String source;

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;
	/**
	 * Counts the files being uploaded; any value above 0 blocks new posts until a callback resets
	 * it.
	 */
	protected int uploadCount = 0;

	public void postComments(final Comment bean){
		if(uploadCount > 0){
			ToastUtils.show("请稍后再评论");
			return;
		}
		uploadCount = 0;
		// Files fill slots in order, image first and then audio, which matches the file0 and file1
		// keys read from the response.
		final File[] files = new File[2];
		if(!TextUtils.isEmpty(bean.getImgUrl())){
			files[uploadCount++] = new File(bean.getImgUrl());
		}
		if(!TextUtils.isEmpty(bean.getSpeakUrl())){
			files[uploadCount++] = new File(bean.getSpeakUrl());
		}

		if(uploadCount > 0){
			try {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("userId", bean.getFromId());
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The upload runs on a separate thread, and the parsed result decides
							// whether postBean runs.
							final String response = FileUploadUtil.uploadSubmit("http://upload.example/filesystem/file.s", map, files);
							final JSONObject jsonObject = new JSONObject(response);
							final String status = jsonObject.optString("code");
							// The code is read as a string, so a missing code counts as failure
							// and resets the counter.
							if (!"200".equals(status)) {
								uploadCount = 0;
								ToastUtils.show(failTips);
							} else {
								if(!TextUtils.isEmpty(bean.getImgUrl())){
									String imgUrl = jsonObject.optString("file0");
									bean.setImgUrl(imgUrl);
								}
								if(!TextUtils.isEmpty(bean.getSpeakUrl())){
									String speakUrl = jsonObject.optString("file1");
									// With audio only, the audio file sits in slot 0, so file0 is
									// the fallback when file1 is empty.
									if(TextUtils.isEmpty(speakUrl)){
										speakUrl = jsonObject.optString("file0");
									}
									bean.setSpeakUrl(speakUrl);
								}
								postBean(bean);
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
		}else{
			// With no attachments the bean is posted at once and uploadCount stays 0.
			postBean(bean);
		}
	}

	private void postBean(Comment bean){
		User user = UserDataMan.getUserDataMan().getUser();
		if(user == null){
			ToastUtils.show("请先登录，再发表评论，谢谢！");
		}else
		{
			CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {

				@Override
				public void onComplete(Object input, Object datas) {
					// The panel is cleared only on success, so a failed post keeps what the user
					// entered.
					publishView.clean();
					uploadCount = 0;
					ToastUtils.show(tips);
				}

				@Override
				public void onFail(Object input, String msg) {
					uploadCount = 0;
					ToastUtils.show(failTips);
				}
			});
		}
	}
}
