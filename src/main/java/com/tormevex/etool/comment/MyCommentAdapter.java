/*
 * Binds comment rows for a ListView, each showing the quoted title, a relative time, the text, the
 * reply count, and an optional voice player and image. Rows are recycled through a ViewHolder kept
 * in the view's tag. When the header flag is set, position 0 gets a separately typed view that is
 * inflated fresh each time and never recycled into a row. Title and content text are recolored by
 * NewsUtils.populateComment after being set plainly. Voice and image views appear only for URLs
 * beginning with http, so locally stored paths are hidden.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Comment row adapter. When hasHead is true, position 0 is a header from comment_head and data rows
 * shift down by one.
 */
public class MyCommentAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so callers update rows by changing this list and calling
     * notifyDataSetChanged.
     */
    private List<Comment> list;
    private Context context;
    private Handler handler;
    private int resourceId;
    private boolean hasHead;
    private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

    public MyCommentAdapter(Context context, List<Comment> list,int resourceId, Handler handler, boolean hasHead) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        this.resourceId = resourceId;
        inflater = LayoutInflater.from(context);
        this.hasHead = hasHead;
    }

    @Override
    public int getCount() {
        if (hasHead) {
            return list.size() + 1;
        }
        return list.size();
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
    public int getViewTypeCount() {
        // A separate view type for the header keeps ListView from passing a header view as
        // convertView to a data row, which would lack the holder tag.
        return hasHead ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (hasHead && position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0 && hasHead) {
            return inflater.inflate(R.layout.comment_head, null);
        }
        int pos = position;
        if (hasHead) {
            // With a header, list index = position - 1, e.g. list position 3 binds list.get(2).
            pos = position - 1;
        }
        final Comment bean = list.get(pos);
        final ViewHolder holder;
        // A new view gets its children looked up once and cached in the tag; a recycled view
        // reuses them, so every field below must be set on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(this.resourceId, null);
            holder.commentItemImg = (ImageView) convertView.findViewById(R.id.commentItemImg);
            holder.commentNickname = (TextView) convertView.findViewById(R.id.commentNickname);
            holder.replyText = (TextView) convertView.findViewById(R.id.replyText);
            holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
            holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
            holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
            holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //显示评论词条
        holder.commentNickname.setText("“ " + bean.getTitle() + " ”");
        // Overrides the plain text set above when the title is long enough, coloring the part
        // inside the two-character quote wrappers, e.g. "“ abc ”" has length 7, so the span covers
        // indices 2 to 5, that is "abc".
        NewsUtils.populateComment(holder.commentNickname, "“ " + bean.getTitle() + " ”");
        
        long time = bean.getCreateTime();
        Date d = new Date(time);
        Date today = new Date();
        String timeText = "";
        // Same day as judged by TimeUtil.isTheDay: whole hours elapsed are shown, so 2.5 hours ago
        // gives 9000000 / 3600000 = 2 and "2小时前", while anything under an hour gives "刚刚".
        if (TimeUtil.isTheDay(d, today)) {
            long dur = today.getTime() - time;
            if ((dur / DateUtils.HOUR_IN_MILLIS) > 0) {
                timeText = (dur / DateUtils.HOUR_IN_MILLIS) + "小时前";
            } else {
                timeText = "刚刚";
            }
        } else {
            // Adding one day to the creation time and landing on today means it was yesterday;
            // anything older falls through to a plain date.
            if (TimeUtil.isTheDay(DateUtils.DAY_IN_MILLIS + time, today)) {
                timeText = "昨天";
            } else {
                // Locale.ENGLISH keeps the yyyy-MM-dd digits ASCII whatever the device locale is.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                timeText = format.format(d);
            }
        }

        holder.commentItemTime.setText(timeText);
        // Visibility is reset both ways because a recycled row may still hide or show content from
        // the comment it last bound.
        if (TextUtils.isEmpty(bean.getContent())) {
            holder.commentItemContent.setVisibility(View.GONE);
        } else {
            holder.commentItemContent.setVisibility(View.VISIBLE);
            holder.commentItemContent.setText(bean.getContent());
            NewsUtils.populateComment( holder.commentItemContent,bean.getContent());
        }
        holder.replyText.setText(String.valueOf(bean.getReplyCount()));
        holder.commentItemContent.setTypeface(EToolApplication
                .getRobotTypeFace(), Typeface.NORMAL);

        holder.replyText.setTypeface(EToolApplication.getRobotTypeFace(),
                Typeface.NORMAL);
        StringBuffer playTime = new StringBuffer();
        long times = bean.getSpeakTime();
        if (time > 60) {
            playTime.append(times / 60).append("'").append(times % 60).append("\"");
        }
        String speakRUrl = bean.getSpeakUrl();
        // Only http URLs get the player; speakTime is passed divided by 1000, so 45000 becomes 45.
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            holder.player.setVisibility(View.VISIBLE);
            holder.player.setAudioLength(bean.getSpeakTime() / 1000);
            holder.player.setAudio(bean.getSpeakUrl(), true);
        } else {
            holder.player.setVisibility(View.GONE);
        }

        // As with audio, an image path not starting with http leaves the image view hidden.
        if (!TextUtils.isEmpty(bean.getImgUrl()) && bean.getImgUrl().startsWith("http")) {
            holder.mainimage.setVisibility(View.VISIBLE);
            ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
        } else {
            holder.mainimage.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the child lookups of one row so scrolling does not repeat findViewById calls.
     */
    private final class ViewHolder {
        public TextView commentNickname;
        public TextView commentItemTime;
        public TextView commentItemContent;
        public ImageView commentItemImg;
        public ImageView mainimage;
        public TextView replyText;
        public PublishAudioPlayer player;
    }

}
