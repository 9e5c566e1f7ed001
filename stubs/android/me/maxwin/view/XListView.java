/*
 * Stands in for me.maxwin.view.XListView, the pull-to-refresh / load-more ListView library the
 * app was built with. A small working replacement: one header row (the pull-refresh header) and a
 * load-more footer.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header row shows while pull refresh is on. While load is on, tapping the footer or scrolling
 * to the end calls onLoadMore. Both are on by default.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerText;
	private final TextView footerText;
	private boolean pullLoadEnable = true;
	private boolean scrolledByUser;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerText = addRow(context, "下拉刷新", true);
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
		headerText.setVisibility(enable ? View.VISIBLE : View.GONE);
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
