/*
 * Shows one channel's articles in an XListView, filling it page by page from the local database
 * and turning to the network once the database has nothing left. loadOldData reads LOAD_SIZE rows
 * starting at the offset `from` and appends them; on an empty or null result it calls onLoad,
 * which fetches from BaikeDataMan, puts the results at the head of the list and saves them to the
 * database. Both paths advance `from`. The first onResume starts loading, load-more calls
 * loadOldData, and swipe refresh calls onLoad. onCreateView must run before any load, because both
 * paths use the views it finds.
 */
package com.tormevex.baike;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDataMan;
import com.tormevex.etool.baike.HSQLDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class IndexFragment extends XiaoYouFragment implements SwipeRefreshLayout.OnRefreshListener, XListView.IXListViewListener    {
	
	private IndexAdapter mAdapter;
	
	private XListView mListView ;
	
	/**
	 * Starts true so that only the first onResume triggers the initial load; later resumes keep
	 * the current list.
	 */
	private boolean firstFlag = true ;
	
	private Long menuId ;
	
	private String menuName ;
	
	/**
	 * Page size for each database read; a full page of 20 keeps load-more enabled, and an empty
	 * page turns it off.
	 */
	private static int LOAD_SIZE = 20 ;
	
	private TextView desc ;
	
	private View listViewBtn ;
	
    private SwipeRefreshLayout mSwipeLayout;
    
    Handler handler = new Handler() ;
    
    private String channel = "index" ;
    
    private int type = 1 ;
    
    private int index = 0 ;
    
    /**
     * Offset for the next database page, increased by every batch added from either the database
     * or the network; for example, pages of 20 and 7 leave it at 27.
     */
    private int from = 0 ;
    
    public TitleController titleController = null ;
     
    public IndexFragment() {
		super();
	}

	/**
	 * The channel and type also go into the arguments, which the platform keeps when it recreates
	 * the fragment through the no-argument constructor.
	 */
	public IndexFragment(String channel , int type) {
		this.channel = channel ;
		this.type = type ;
		Bundle args = new Bundle() ;
		args.putString("channel", channel) ;
		args.putInt("type", type) ;
		setArguments(args) ;
	}

	private void loadOldData() {  
    	List<BaikeActicle> las = HSQLDataMan.getDbDataManager().listActicle(channel, from, LOAD_SIZE) ;
    	if (las != null && las.size() > 0) {
    		refreshPullData(las) ;
    		from = from + las.size() ;
    	}
    	// Only an empty, non-null result turns off load-more; a null result leaves it on but still
    	// falls through to the network fetch below.
    	if (las != null && las.size() < 1) {
    		mListView.setPullLoadEnable(false);
    	} 
    	if (las == null || las.size() < 1) {
    		onLoad();
    	}
    }
    
	
	private void onLoad() {
		BaikeDataMan.getBaikeDataMan().pullData(type, channel, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String msg) {
				// On failure the list is left unchanged; only the hint text changes and the swipe
				// spinner stops.
				desc.setText("当前列表没有内容");
				mSwipeLayout.setRefreshing(false);
			}
			
			@Override
			public void onComplete(Object input, Object datas) {
				// The listener's result is cast without a check, so it must be a list of articles
				// or null.
				List<BaikeActicle> las = (List<BaikeActicle>) datas ;
				
				desc.setText("");
				if (las != null) {
					refreshPullDataAtHead(las) ;
					from = from + las.size() ;
					// Fetched items are stored under this channel so that later database pages can
					// read them.
					HSQLDataMan.getDbDataManager().saveActicles(las, channel);
				}
				// Runs after refreshPullDataAtHead, so this view ends hidden even when that call
				// made it visible.
				listViewBtn.setVisibility(View.GONE);
				mSwipeLayout.setRefreshing(false);
			}
		}) ;
	}
	public void clearData() {
		mAdapter.clear(); ;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Null or empty lists change nothing; otherwise the view is shown and the items go before the
	 * current ones.
	 */
	public void refreshPullDataAtHead(List<BaikeActicle> las) {
		if (las != null && las.size() >= 1) {
			listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAllAtHead(las);
		}
	}
	
	/**
	 * Same guard as refreshPullDataAtHead, but the items are appended after the current ones.
	 */
	public void refreshPullData(List<BaikeActicle> las
			) {
		if (las != null && las.size() >= 1) {
			listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(las);
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments override the field defaults, so a fragment rebuilt by the platform keeps its
		// channel and type; without arguments it stays on "index" and type 1.
		if (getArguments() != null) {
			channel = getArguments().getString("channel") ;
			type = getArguments().getInt("type") ;
		}
		View renderView = inflater.inflate(R.layout.index, container, false);
		listViewBtn = renderView.findViewById(R.id.noListViewBtn) ;
		desc = (TextView) renderView.findViewById(R.id.desc) ;
		mListView = (XListView) renderView.findViewById(R.id.xListView) ;
		mAdapter = new IndexAdapter(getActivity() , new ArrayList<BaikeActicle>()) ;
		
		VideoAdRenderer videoAdRender = new VideoAdRenderer(new ViewBinder.Builder(R.layout.news_row_video)
		.videoId(R.id.mediaView)
		.mainImageId(R.id.mainimage)
		.timeId(R.id.textView_video_time)
		.build());
		
		mAdapter.setVideoAdRender(videoAdRender);
		
		mListView.setAdapter(mAdapter);
		// XListView's own pull-to-refresh is off because the SwipeRefreshLayout below handles
		// refresh; only its load-more footer is used.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		
		TextView titleText = (TextView) renderView.findViewById(R.id.titleText) ;
		if (menuName != null)
			titleText.setText(menuName);

        mSwipeLayout = (SwipeRefreshLayout) renderView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
		
		return renderView;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		if (firstFlag) {
			firstFlag = false ;
			loadOldData();
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("indexfragment");
	}

	@Override
	public void onLoadMore() {
		loadOldData() ;
	}

	@Override
	public void onRefresh() {
		onLoad() ;
	}

}
