/*
 * Shows the signed-in user's favorite articles from the local database and lets a long press
 * delete one. Every reload goes through loadOldData: on resume, on swipe refresh, on load-more and
 * after a delete. It reads the user's favorites and replaces the adapter's rows with them, or
 * empties the list when none come back; with no user it shows a toast and finishes. The activity
 * and IndexAdapter share the items list, so the adapter's clear and add calls change the same list
 * the long-click handler reads.
 */
package com.tormevex.baike;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.tormevex.etool.view.SwDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class FavoriteBaikeActivity extends XiaoYouActivity implements SwipeRefreshLayout.OnRefreshListener, XListView.IXListViewListener {

    private SwipeRefreshLayout mSwipeLayout;
    Handler handler = new Handler();
    public TitleController titleController = null;
    private XListView mListView;
    private IndexAdapter mAdapter;
    private TextView desc;
    private View listViewBtn;//按钮区域

    /**
     * This is the same list object handed to IndexAdapter, so it holds exactly the rows the
     * adapter shows.
     */
    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    /**
     * Must run after onCreate, since it uses mAdapter, listViewBtn and mSwipeLayout; it stops the
     * swipe spinner only on the signed-in branch.
     */
    private void loadOldData() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，谢谢");
            this.finish();
        } else {
            List<BaikeActicle> las = HSQLDataMan.getDbDataManager()
                    .listFavoriteActicle(user.getOpenId(), 0, 1000);

            // The result replaces what the list shows; an empty one empties it.
            if (las != null && las.size() > 0) {
                refreshPullData(las);
            } else {
                clearData();
            }

            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * 清掉数据 View
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts the articles before the rows shown. A null or empty list changes nothing,
     * including the button area.
     */
    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * Replaces all rows with las and shows the button area; a null or empty las leaves the current
     * rows alone, which is why loadOldData calls clearData for that case.
     */
    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.clear();
            mAdapter.addAll(las);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_news);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (XListView) findViewById(R.id.xListView);
        mAdapter = new IndexAdapter(this, items);

        // Video rows are built from news_row_video through this renderer, which binds the media
        // view, main image and time text; the adapter uses it for every video article.
        VideoAdRenderer videoAdRender = new VideoAdRenderer(new ViewBinder.Builder(R.layout.news_row_video)
                .videoId(R.id.mediaView)
                .mainImageId(R.id.mainimage)
                .timeId(R.id.textView_video_time)
                .build());

        mAdapter.setVideoAdRender(videoAdRender);

        mListView.setAdapter(mAdapter);
        // Both XListView pull gestures are off, so refreshing comes only from the
        // SwipeRefreshLayout.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int idx,
                                           long arg3) {
                // idx - 1 turns the list-view position into an index into items.
                final BaikeActicle ba = items.get(idx - 1);

                if (ba != null) {
                    SwDialog exitDialog = new SwDialog(FavoriteBaikeActivity.this, "删除操作", "你确定要删除此收藏吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {

                        @Override
                        public void handle() {
                            // After the delete the whole list is reloaded from the database
                            // instead of the row being removed from items.
                            HSQLDataMan.getDbDataManager().deleteFavoriteActicle(ba.getId());
                            loadOldData();
                        }
                    });
                    exitDialog.show();
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");
        // Reloading on every resume picks up favorites added or removed while another screen was
        // in front.
        loadOldData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        // Like onRefresh, this reloads the full list instead of appending a page.
        loadOldData();
    }

    @Override
    public void onRefresh() {
        loadOldData();
    }

}
