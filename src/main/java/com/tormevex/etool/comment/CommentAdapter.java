/*
 * Binds a list of Comment objects to rows. An optional header row at position 0 shifts every
 * comment index down by one. Each row shows the avatar, nickname, relative time, text and reply
 * count. The audio player and main image are shown only when their URLs start with "http", so
 * comments still holding local file paths hide them. ViewHolder caches the child view lookups
 * across recycled rows.
 */
package com.tormevex.etool.comment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter{
	/**
	 * The caller's list is stored by reference, so the caller's in-place edits appear after
	 * notifyDataSetChanged.
	 */
	private List<Comment> list;
	private Context context;
	private LayoutInflater inflater;
	private int resourceId;
	private Handler handler;
	private boolean hasHead;


	public  CommentAdapter(Context context,List<Comment> list,int resourceId,Handler handler,boolean hasHead){
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);
		this.hasHead = hasHead;
	}

	@Override
	public int getCount() {
		// With a header, one extra row comes before the comments.
		return hasHead?list.size()+1:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount(){
		return hasHead?2:1;
	}

	@Override
	public int getItemViewType(int position){
		// Type 0 is the header, which is only possible when hasHead is true, and type 1 is a
		// comment row, so header views are never recycled as comment rows.
		return (hasHead&&(position==0))?0:1;
	}
	


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The header is inflated anew on every call instead of reusing convertView.
		if((position==0)&&hasHead){//header view
			convertView=inflater.inflate(R.layout.comment_head,null);
		}
		else {
			// Maps the row position back to a list index, for example row 3 with a header reads
			// list.get(2).
			int realPosition=hasHead?position-1:position;
			Comment bean = list.get(realPosition);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(resourceId, null);
				holder.commentItemImg = (ImageView) convertView.findViewById(R.id.commentItemImg);
				holder.commentNickname = (TextView) convertView.findViewById(R.id.commentNickname);
				holder.replyText = (TextView) convertView.findViewById(R.id.replyText);
				holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
				holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
				holder.mainimage =(ImageView) convertView.findViewById(R.id.mainimage);
				holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageManager.bindCircleImage(holder.commentItemImg,bean.getFromImgUrl(),100);
			holder.commentNickname.setText(bean.getFromLabel());
			long time =bean.getCreateTime();
			Date d = new Date(time);
			Date today = new Date();
			String timeText="";
			// For the same day, whole hours are shown: a comment 2.5 hours old gives 9000000 /
			// 3600000 = 2. Under one hour gives the just-now text.
			if(TimeUtil.isTheDay(d,today)){
				long dur =today.getTime()-time;
				if(dur/DateUtils.HOUR_IN_MILLIS>0){
					timeText = (dur/DateUtils.HOUR_IN_MILLIS)+"小时前";
				}
				else{
					timeText="刚刚";
				}
			}
			else {
				// Adding one day to the comment time and landing on today means it was posted
				// yesterday. Anything older is shown as yyyy-MM-dd.
				if(TimeUtil.isTheDay(time+DateUtils.DAY_IN_MILLIS,today)){
					timeText="昨天";
				}
				else{

					DateFormat formatShort = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
					timeText = formatShort.format(d);
				}
			}
			holder.commentItemTime.setText(timeText);
			if(TextUtils.isEmpty(bean.getContent())){
				holder.commentItemContent.setVisibility(View.GONE);
			}
			else{
				holder.commentItemContent.setVisibility(View.VISIBLE);
				holder.commentItemContent.setText(bean.getContent());
				NewsUtils.populateComment(holder.commentItemContent,bean.getContent());
			}
			holder.replyText.setText(String.valueOf(bean.getReplyCount()));

			holder.commentItemContent.setTypeface(EToolApplication.getRobotTypeFace(), Typeface.NORMAL);
			holder.replyText.setTypeface(EToolApplication.getRobotTypeFace(), Typeface.NORMAL);
			long times =bean.getSpeakTime();
			if(time>60){
				new StringBuilder(String.valueOf(times/60)).append("'").append(times%60).append("\"").toString();
			}
			String speakRUrl=bean.getSpeakUrl();
			if (!TextUtils.isEmpty(speakRUrl)&&speakRUrl.startsWith("http")){
				holder.player.setVisibility(View.VISIBLE);
				// speakTime is divided by 1000 before it is given to the player as its length.
				holder.player.setAudioLength(bean.getSpeakTime()/1000);
				holder.player.setAudio(bean.getSpeakUrl(),true);
			}
			else{
				holder.player.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(bean.getImgUrl())&&bean.getImgUrl().startsWith("http")){
				holder.mainimage.setVisibility(View.VISIBLE);
				ImageManager.bindImage(holder.mainimage,bean.getImgUrl());
			}
			else{
				holder.mainimage.setVisibility(View.GONE);
			}


		}


		return convertView;
	}


	/**
	 * Child views of one comment row, stored in the row's tag when it is first inflated.
	 */
	private final class ViewHolder {
		public TextView commentNickname;
		public TextView replyText;
		public ImageView commentItemImg;
		public TextView commentItemTime;
		public TextView commentItemContent;
		public ImageView mainimage;
		public PublishAudioPlayer player;

	}



}
