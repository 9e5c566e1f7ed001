/*
 * Builds the user's settings screen from the wo layout. It wires each row to a navigation helper,
 * toggles the muted-video setting kept by BaikeDataMan, and shows the user's avatar, nickname and
 * unread message count. onCreate finds the views, sets the listeners, then syncs the mute label
 * with the stored setting. onResume reads the current user; when there is an open id, it shows the
 * unread count from the local message database at once, then asks MsgDataMan for new messages and
 * recounts once they arrive.
 */
package com.tormevex.baike;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.baike.BaikeDataMan;
import com.tormevex.etool.comment.CommentForwardHelper;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.msg.MsgForwardHelper;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.settings.SettingsForwardHelper;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserForwardHelper;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SettingListActivity extends XiaoYouActivity {
	private TextView videoVoiceLabel ;
	View setHeadBtn ;
	View favoriteBtn ;
	View favoriteWordBtn ;
	private TextView msgNum ;
	private ImageView photoImage ;
	private TextView nickName ;
	private View msgBtn ;
	private IWXAPI api;
	/**
	 * Starts true and nothing in this class clears it, so the user block in onResume runs on every
	 * resume.
	 */
	private boolean firstFlag = true ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo);
		photoImage = (ImageView) this.findViewById(R.id.photoImage) ;
		setHeadBtn = this.findViewById(R.id.setHeadBtn) ;
		nickName = (TextView) this.findViewById(R.id.settings_nickname_label) ;
		
		View woSettingBtn = this.findViewById(R.id.woSettingBtn) ;
		// With no signed-in user this opens third-party login; otherwise it opens the user's own
		// page.
		woSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser() ;
				if (user == null) {
					UserForwardHelper.toThirdLoginActivity(SettingListActivity.this);
				} else {
					UserForwardHelper.toUserIndex(SettingListActivity.this);
				}
			}
		});
		
		View marketBtn = this.findViewById(R.id.marketBtn) ;
		marketBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comment list for the "baike" product.
				CommentForwardHelper.toMyCommentActivity(SettingListActivity.this,"baike") ;
			}
		});
		
		videoVoiceLabel = (TextView) findViewById(R.id.videoVoiceLabel);
		
		View notVoiceBtn = this.findViewById(R.id.notVoiceBtn) ;
		notVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored setting, flips it, and updates the label and toast to match, so
				// the label and the stored value change together.
				boolean isNotVoice = BaikeDataMan.getBaikeDataMan().isVideoNotVoice() ;
				if (isNotVoice) {
					videoVoiceLabel.setText("视频有声模式");
					BaikeDataMan.getBaikeDataMan().setVideoNotVoice(false);
					ToastUtils.show("信息流播放已开启声音");
				} else {
					videoVoiceLabel.setText("视频静音模式");
					BaikeDataMan.getBaikeDataMan().setVideoNotVoice(true);
					ToastUtils.show("信息流播放已关闭声音");
				}
			}
		});
		
		View settingItemBtn = this.findViewById(R.id.settingItemBtn) ;
		settingItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingListActivity.this.toSetting(v);
			}
		});
		
		View favorBtn = this.findViewById(R.id.favorBtn) ;
		favorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForwardHelper.toFavoriteBaikeActivity(SettingListActivity.this);
			}
		});
		
		View wordbookBtn = this.findViewById(R.id.wordbookBtn) ;
		wordbookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WordBookForwardHelper.toWordBookActivity(SettingListActivity.this);
			}
		});
		
		msgBtn = this.findViewById(R.id.msgBtn) ;
		msgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgForwardHelper.toMsgListActivity(SettingListActivity.this);
			}
		});
		msgNum = (TextView) findViewById(R.id.msgNum);
		
		// Uses the WeChat app id that XiaoYouApplication writes into UserConfig in its onCreate,
		// which runs before any activity.
		api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
		
		// Sets the label from the stored value on open, so it matches a setting chosen in an
		// earlier session.
		refreshNotVoice() ;
	}

	private void refreshNotVoice() {
		boolean isNotVoice = BaikeDataMan.getBaikeDataMan().isVideoNotVoice() ;
		if (!isNotVoice) {
			videoVoiceLabel.setText("视频有声模式");
		} else {
			videoVoiceLabel.setText("视频静音模式");
		}
	}

	/**
	 * Takes a View so it has the shape of a click handler; the settingItemBtn listener calls it.
	 */
	public void toSetting(View view) {
		SettingsForwardHelper.toSettingActivity(SettingListActivity.this);
	}
	
	public void toMarket(View view) {
		MarketUtils.launchAppDetail(this);
	}
	
	public void onResume() {
		super.onResume();
		if (firstFlag) {
			User user = UserDataMan.getUserDataMan().getUser() ;
			if (user != null) {
				String headImgUrl = user.getHeadImgUrl() ;
				String title = user.getNickname();
				// An empty avatar URL or nickname leaves the layout's default image or text in
				// place.
				if (!TextUtils.isEmpty(headImgUrl)) {
					ImageManager.bindCircleImage(photoImage, headImgUrl , 1000) ;
				}
				if (!TextUtils.isEmpty(title)) {
					nickName.setText(title)  ;
				}
				// The unread count is keyed by open id; without one the counter is not updated.
				if (!TextUtils.isEmpty(user.getOpenId())) {
					refreshUnReadedMsgNum(user.getOpenId()) ;
					
					// The local count is shown first, then replaced after the server fetch
					// completes.
					refreshNewsMsg(user.getOpenId()) ;
				}
			} else {
				photoImage.setImageResource(R.drawable.logo_login);
				nickName.setText("你还未登录呢") ;
				msgNum.setVisibility(View.GONE);
			}
		}
	}

	private void refreshNewsMsg(final String openId) {
		MsgDataMan.getDataMan().receiveMsgsFromUI("baike" , new HttpModuleHandleListener() {

			// On failure the count already taken from the local database stays on screen.
			@Override
			public void onFail(Object input, String msg) {
			}

			@Override
			public void onComplete(Object input, Object datas) {
				refreshUnReadedMsgNum(openId) ;
			}
		}) ;
	}

	/**
	 * A count of 0 hides the badge, while 3 shows it with the text "3"; the text is set even when
	 * the badge is hidden.
	 */
	private void refreshUnReadedMsgNum(String openId) {
		int unReadedNum = MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId) ;
		if (unReadedNum < 1) {
			msgNum.setVisibility(View.GONE);
		} else {
			msgNum.setVisibility(View.VISIBLE);
		}
		msgNum.setText(String.valueOf(unReadedNum));
	}
	

}
