/*
 * Stands in for me.maxwin.view.XListView, the pull-to-refresh / load-more ListView library the
 * app was built with. A small working replacement: one header row (the pull-refresh header) and a
 * load-more footer.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * While pull refresh is on, dragging down from the top and letting go calls onRefresh. While load
 * is on, tapping the footer or scrolling to the end calls onLoadMore. Both are on by default.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_DISTANCE = 100;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerText;
	private final TextView footerText;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean scrolledByUser;
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerText = addRow(context, "松开刷新", true);
		headerText.setVisibility(View.GONE);
		footerText = addRow(context, "查看更多", false);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	private TextView addRow(Context context, String text, boolean header) {
		LinearLayout row = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 30);
		row.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (header) {
			addHeaderView(row, null, false);
		} else {
			addFooterView(row, null, false);
		}
		return tv;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			headerText.setVisibility(View.GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	private void loadMore() {
		if (pullLoadEnable && listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullRefreshEnable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				headerText.setVisibility(downY >= 0 && ev.getY() - downY > PULL_DISTANCE ? View.VISIBLE : View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				boolean refresh = headerText.getVisibility() == View.VISIBLE;
				headerText.setVisibility(View.GONE);
				downY = -1;
				if (refresh && listener != null) {
					listener.onRefresh();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			scrolledByUser = true;
		} else if (scrolledByUser) {
			scrolledByUser = false;
			if (getLastVisiblePosition() >= getCount() - 1) {
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
