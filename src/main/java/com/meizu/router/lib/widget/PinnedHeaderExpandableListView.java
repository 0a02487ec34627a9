/*
 * Shows an expandable list whose current group header stays pinned at the top while its rows
 * scroll. A listener supplies the header view and refreshes its content, and the list measures,
 * lays out and draws that view over its own rows. Every scroll event calls refreshHeader, which
 * places the header, pushes it up as the next group arrives, and shows or hides it. Touches inside
 * the header are handled here: they either click a clickable child of the header or toggle the
 * group under the touch point.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meizu.router.lib.net.Log;

public class PinnedHeaderExpandableListView extends ExpandableListView implements
		OnScrollListener {
	/**
	 * Provides the pinned header view and fills it for the group now at the top.
	 */
	private HeaderUpdateListener headerUpdateListener;
	/**
	 * Outside scroll listener; the list keeps itself registered and forwards each scroll event to
	 * this one.
	 */
	private OnScrollListener scrollListener;
	private View headerView;
	/**
	 * Header child found on ACTION_DOWN; an ACTION_UP only counts as a click when it lands on the
	 * same view.
	 */
	private View pressedView;
	private int headerWidth;
	private int headerHeight;
	/**
	 * When true, a release on the header that is not a child click expands or collapses the group
	 * under the touch point.
	 */
	protected boolean clickToggleEnabled = true;
	/**
	 * Set on ACTION_DOWN inside the header and cleared on ACTION_UP, so a group is only toggled
	 * when the touch also began there.
	 */
	private boolean headerPressed = false;

	public static interface HeaderUpdateListener {
		public View getHeaderView();

		public void updateHeader(View headerView, int headerPosition);
	}

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Checks the children from last to first, so the one drawn on top wins. The point is made
	 * relative to the parent before the test. Returns the first clickable child containing the
	 * point, or the parent itself if there is none, so the result is never null when parentView is
	 * not null. Only one level of children is searched.
	 */
	private View findTouchedChild(View parentView, int x, int y) {
		View touchedChild = null;
		
		View result = parentView;
		if(result instanceof ViewGroup) {
			ViewGroup parentGroup = (ViewGroup)result;
			int childCount = parentGroup.getChildCount();
			boolean customOrder = isChildrenDrawingOrderEnabled();
			for (int i = childCount - 1; i >= 0; i--) {
				int childIndex = customOrder ? getChildDrawingOrder(childCount, i) : i;
				View child = parentGroup.getChildAt(childIndex);
				if (isPointInView(child, x - parentView.getLeft(), y - parentView.getTop())) {
					touchedChild = child;
					break;
				}
			}
			result = touchedChild != null ? touchedChild : result;
		}
		
	    return result;
	}
	
	private boolean isPointInView(View view, int x, int y) {
		return view.isClickable()
		    && y >= view.getTop()
		    && y <= view.getBottom()
		    && x >= view.getLeft()
		    && x <= view.getRight();
	}

	private void initView() {
		setFadingEdgeLength(0);
		setOnScrollListener(this);
	}

	// 更新headerView的状态
	public void refreshHeader() {
		if (headerView == null) {
			return;
		}
		int pos = this.getFirstVisiblePosition();
		long pvp = this.getExpandableListPosition(pos);
		int group = this.getPackedPositionGroup(pvp);
		int nextPos = pos + 1;
		long pvpNext = this.getExpandableListPosition(nextPos);
		int nextGroup = this.getPackedPositionGroup(pvpNext);
		// When the second visible row starts the next group, the header is pushed up by its
		// overlap. For example, with headerHeight 60 and that row's top at 40, delta is 20 and the
		// header is laid out from -20 to 40.
		if (nextGroup == group + 1) {
			View view = this.getChildAt(1);
			if (view == null) {
			    Log.DEFAULT.w("PinnedHeaderExpandableListView", "Warning : refreshHeader getChildAt(1)=null");	
			    return;
			}
			int sectionBottom = view.getTop();
			if (sectionBottom <= headerHeight) {
				int delta = headerHeight - sectionBottom;
				headerView.layout(0, -1 * delta, headerWidth, headerHeight
						- delta);
			} else {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
		} else {
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		// The header is shown only if the top group is expanded and the list has rows. For group 0
		// it also needs the first row to have reached the top edge, so it does not cover a first
		// header that is still fully in view.
		if(group >= 0 && isGroupExpanded(group) && getCount()>0 && (group != 0 || getChildAt(0)!=null && getChildAt(0).getTop()<=0)){
			headerView.setVisibility(View.VISIBLE);		
		}else{
			headerView.setVisibility(View.GONE);		
		}
		if (headerUpdateListener != null) {
				headerUpdateListener.updateHeader(headerView, group);
		}
	}

	/**
	 * Expand all groups 展开所有组
	 */
	public void expandAll() {
		ExpandableListAdapter adapter = this.getExpandableListAdapter();
		if (adapter != null) {
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				this.expandGroup(i);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so the pinned header sits on top of them.
		if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Any touch inside the visible header area is consumed here and never reaches the list
		// rows beneath it.
		if (headerView != null && headerView.getVisibility() == View.VISIBLE
				&& y >= headerView.getTop() && y <= headerView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				pressedView = findTouchedChild(headerView, x, y);
				headerPressed = true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {			
				View pressedViewUp = findTouchedChild(headerView, x, y);
				if (pressedViewUp == pressedView && pressedView.isClickable()) {
					pressedView.performClick();
					invalidate(0, 0, headerWidth, headerHeight);
				} else if(clickToggleEnabled) {
					// Maps the touch point to a flat list position and then to its group; a packed
					// group of -1 means no group is there, and nothing is toggled.
					int pos = pointToPosition(x, y);
					long pvp = getExpandableListPosition(pos);
					int packagePos = getPackedPositionGroup(pvp);
					if (packagePos != -1 && headerPressed) {
						if (isGroupExpanded(packagePos)) {
							collapseGroup(packagePos);
						} else {
							expandGroup(packagePos);
						}
					}
				}
				headerPressed = false;
			} 
			ret = true;
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the top offset that refreshHeader may have set, so a relayout does not undo the
		// push-up.
		if (headerView != null && headerView.getVisibility() != View.GONE) {
			int delta = headerView.getTop();
			headerView.layout(0, delta, headerWidth, delta
					+ headerHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(headerView != null) {
			// The header is measured with the list's own specs, and the resulting size is used by
			// refreshHeader, onLayout and the redraw after a click.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	//OnScrollListener implement begin.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list has no first row to place a header against, so refreshHeader is skipped.
		if(totalItemCount > 0) {
		  refreshHeader();
		}
		
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
  //OnScrollListener implement end.
	

	public void setOnHeaderUpdateListener(HeaderUpdateListener listener) {
		headerUpdateListener = listener;
		// A null listener removes the header and zeroes its size, which stops all header drawing
		// and touch handling.
		if (listener == null) {
			headerView = null;
			headerWidth = headerHeight = 0;
		} else {
			headerView = listener.getHeaderView();
			// Gives the header MATCH_PARENT width and WRAP_CONTENT height params when it lacks
			// AbsListView params, so measureChild in onMeasure has size rules to use.
			if (headerView != null
					&& !(headerView.getLayoutParams() instanceof AbsListView.LayoutParams)) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				headerView.setLayoutParams(lp);
			}
			refreshHeader();
			requestLayout();
			postInvalidate();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list always stays registered with the superclass so header updates keep running;
		// passing the list itself only clears the forwarded listener.
		if (l != this) {
			scrollListener = l;
		} else {
			scrollListener = null;
		}
		super.setOnScrollListener(this);
	}

}
