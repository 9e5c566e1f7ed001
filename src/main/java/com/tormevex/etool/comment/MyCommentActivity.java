/*
 * Shows the logged-in user's comments for the source passed in the "source" extra, in a
 * pull-to-refresh list. onCreate builds the list and adapter over one shared ArrayList.
 * refreshComments then asks CommentDataMan for the comments, and its callback refills that same
 * list and notifies the adapter. The first load and each pull-down go through refreshComments, and
 * both of its callbacks end by hiding the swipe spinner and the refresh drawable. Tapping a
 * comment whose source is baike opens the matching locally stored article.
 */
package com.tormevex.etool.comment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener{

	private ListView commentList;
	/**
	 * Owned here and handed by reference to the adapter, so refreshComments changes rows by
	 * mutating this list rather than replacing it.
	 */
	private List<Comment> list = new ArrayList<Comment>();
	private MyCommentAdapter adapter;
	private String source;
	
    private SwipeRefreshLayout mSwipeLayout;
    private ImageView refreshDrawable;
    private AnimationDrawable rocketAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set up front, so a caller waiting on this screen receives RESULT_OK
		// however it is closed.
		setResult(RESULT_OK);
		// May be null when the extra is absent; it is forwarded unchanged to listMyComment as the
		// filter.
		source = this.getIntent().getStringExtra("source");
		// 使用进度条
		try {
			// Window features must be requested before setContentView, which is why this comes
			// first; any exception is swallowed, so the screen still opens without the progress
			// feature.
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {}

		setContentView(R.layout.my_comment_list);
		commentList = (ListView) findViewById(R.id.commentList);
		// The header flag is false, so adapter positions equal list indices; the click handler
		// relies on this when it calls list.get(position).
		adapter = new MyCommentAdapter(MyCommentActivity.this, list,R.layout.my_comment_item, new Handler(),false);
		commentList.setAdapter(adapter);
		refreshComments();

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Comment comment = list.get(position);
				if(comment != null){
					try {
					// This local source shadows the activity field and is the comment's own
					// source, not the one the screen was opened with.
					String source = comment.getSource();
					if("baike".equalsIgnoreCase(source)){
						// Target ids are parsed as long ids of locally stored articles; a
						// non-numeric id throws NumberFormatException, which is caught below, so
						// the tap does nothing.
						BaikeActicle ba = HSQLDataMan.getDbDataManager().listBaikeActicle(Long.parseLong(comment.getTargetId()));
						if(ba != null){
					        BaikeDetailActivity.open(ba, MyCommentActivity.this);
						}else{
							// Shown when the id parses but no local article matches it.
							ToastUtils.show("该数据已丢失 ");
						}
					}
					} catch (NumberFormatException e) {
						
					}
				}
			}
		});
		
		
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        // The background is cast to AnimationDrawable, so the refreshdrawable resource has to be
        // an animation-list; start followed at once by stop leaves it not running.
        rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();
        rocketAnimation.start();
        rocketAnimation.stop();
	}
	
    public void refreshComments(){
        User user = UserDataMan.getUserDataMan().getUser();
        // With no logged-in user no request is made, so neither callback runs to reset the spinner
        // or hide the refresh drawable.
        if(user != null){
            CommentDataMan.getCommentDataMan().listMyComment(user.getOpenId(), user.getLoginType(), source, new HttpModuleHandleListener(){
                
                @Override
                public void onComplete(Object input, Object datas) {
                    List<Comment> comments = (List<Comment>) datas;
                    // A null result leaves the previous rows in place, but the indicators below
                    // are still reset.
                    if(comments != null){
                        list.clear();
                        list.addAll(comments);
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
                    } catch (Exception e) {
                    }
                }
            });
        }
        
    }

	public void loginBack(View view) {
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

    @Override
    public void onRefresh() {
        refreshComments();
    }
}
