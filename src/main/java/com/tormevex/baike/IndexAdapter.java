/*
 * Adapts a list of articles to three row layouts: video, image and text. It stores the caller's
 * list instead of using ArrayAdapter's own storage, so getCount, getItem, clear and both addAll
 * methods work on that shared list and notify the view. Video rows are built and filled by a
 * VideoAdRenderer set through setVideoAdRender. getView reuses a row's ViewHolder through its tag,
 * fills title, images and user name, and makes a row click stop any video in that row and open the
 * article's detail screen.
 */
package com.tormevex.baike;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.video.NativeResponse;
import com.tormevex.etool.video.VideoActicle;
import com.tormevex.etool.video.VideoAdRenderer;

import java.util.List;

public class IndexAdapter extends ArrayAdapter<BaikeActicle> {

    /**
     * Cached on each row view through setTag; only userIcon, title, category, userName and
     * mainimage are filled, and the other fields stay null.
     */
    class ViewHolder {
        TextView title;
        TextView dateText;
        TextView numText;
        TextView category;
        TextView userName;
        ImageView mainimage;
        ImageView readedIcon;
        ImageView downloadBtn;
        ImageView userIcon;
        View topSeparator;
    }

    private List<BaikeActicle> items;
    /**
     * Must be set before a video row is created or any row is clicked, since createView, getView
     * and the click handler call it.
     */
    private VideoAdRenderer videoAdRender;

    public IndexAdapter(Context context, List<BaikeActicle> items) {
        // Resource id 0 is passed because rows are built by createView, not by ArrayAdapter.
        super(context, 0);
        this.items = items;
    }

    public void setVideoAdRender(VideoAdRenderer adRender) {
        this.videoAdRender = adRender;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaikeActicle getItem(int position) {
        // An out-of-range position yields null, e.g. position 5 with five items.
        return position >= 0 && position < this.getCount() ? this.items
                .get(position) : null;
    }

    /**
     * 添加数据列表
     *
     * @param lms
     */
    public void addAll(List<BaikeActicle> lms) {
        // Appends to the shared list; a null lms makes List.addAll throw.
        items.addAll(lms);
        notifyDataSetChanged();

    }

    @Override
    public void clear() {
        // Overrides ArrayAdapter.clear so the shared list is emptied, not ArrayAdapter's internal
        // one.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加数据列表
     *
     * @param lms
     */
    public void addAllAtHead(List<BaikeActicle> lms) {
        // Inserts before existing rows in the given order, e.g. items [c] and lms [a, b] become
        // [a, b, c].
        items.addAll(0, lms);
        notifyDataSetChanged();
    }

    //返回不同layout 的个数：视频、图片、文字
    @Override
    public int getViewTypeCount() {
        // Must exceed every type getItemViewType returns for a valid position, which are 0, 1 and
        // 2.
        return 3;
    }

    /**
     * Picks the layout with the same checks, in the same order, as getItemViewType, so a recycled
     * view always matches its row type.
     */
    public View createView(int position, ViewGroup parent) {
        View convertView;

        BaikeActicle lm = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        if (lm.isVideoType()) {
            convertView = videoAdRender.createAdView(getContext(), parent);
        } else if (lm.isImageType()) {
            // Inflating with attachToRoot false uses the parent's layout params without adding the
            // row to it.
            convertView = layoutInflater.inflate(R.layout.news_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.news_row_text, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so a view for such a position is not
        // recycled.
        int type = -1;
        if (position >= 0 && position < getCount()) {
            BaikeActicle lm = items.get(position);
            if (lm.isVideoType()) {
                type = 0;
            } else if (lm.isImageType()) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaikeActicle news = getItem(position);

        // A non-null convertView comes from a recycled row of the same view type, so its tagged
        // holder fits the layout.
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();

            // If the renderer returns null, no holder is made, the block below is skipped and null
            // is returned.
            if (convertView != null) {

                // findViewById returns null for ids missing from a layout, hence the null checks
                // below; title has none before setTypeface, so every row layout needs R.id.title.
                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);

                holder.title = (TextView) convertView.findViewById(R.id.title);

                holder.category = (TextView) convertView.findViewById(R.id.category);

                holder.userName = (TextView) convertView.findViewById(R.id.userName);

                Typeface typeFace = EToolApplication.getRobotTypeFace();
                if (typeFace != null) {
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                EToolApplication.getTypeFaceRobotBold();

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null)
                holder.title.setText(news.getTitle());

            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl()))
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 0);

            if (holder.userIcon != null && !TextUtils.isEmpty(news.getPhotoUrl())) {
                ImageManager.bindCircleImage(holder.userIcon, news.getPhotoUrl(), 100);
            }

            if (holder.userName != null) {
                holder.userName.setText(news.getUserName());
            }

            if (news.isVideoType()) {
                // The renderer fills video rows from a VideoActicle built from the article's
                // landing page, image URL, title, id and user name.
                videoAdRender.renderAdView(convertView, new NativeResponse(new VideoActicle(
                        news.getLandpage(), news.getImgUrl(), news.getTitle(), news.getId(), news.getUserName())));
            }

            final View _convertView = convertView;
            // Listeners are set on every bind so they capture the current article; getContext()
            // must be an Activity for the cast in the click handler.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoAdRender.stop(_convertView);
                    BaikeDetailActivity.open(news, (Activity) getContext());
                }
            });

            // Returning false leaves the long click unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });


        }
        return convertView;
    }
}
