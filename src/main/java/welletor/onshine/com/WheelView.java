/*
 * Draws a vertical list of adapter strings with the current item centred on a coloured band, and
 * turns vertical drags into whole-row steps of the current item. onMeasure sizes the view from the
 * adapter's longest string and the visible-row count. onDraw and onTouchEvent both divide the
 * actual height into mVisibleItems rows, so one row of finger travel moves the selection by one
 * item. Until setAdapter is called the view draws nothing, ignores touches and refuses
 * setCurrentItem. Listeners hear a start and a matching finish only for gestures that pass the
 * touch slop.
 */
package welletor.onshine.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The current item sits on a band in the middle with its
 * neighbours above and below; dragging moves the current item one row per row height dragged,
 * and the scrolling listeners hear when a drag starts and when it ends.
 */
public class WheelView extends View {

	/**
	 * Null until setAdapter; setAdapter leaves mCurrentItem unchanged.
	 */
	private WheelAdapter mAdapter;
	/**
	 * The middle row is mVisibleItems / 2: with 5 that is row 2, with two rows on each side; with
	 * 4 it is also row 2, with two rows above and one below.
	 */
	private int mVisibleItems = 5;
	/**
	 * Changed only through setCurrentItem, which accepts only indices inside the adapter.
	 */
	private int mCurrentItem;
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTouchSlop;
	/**
	 * Used only for the slop test, so many small moves can add up to pass it.
	 */
	private float mDownY;
	/**
	 * The y of the previous event; each move adds the difference from it to mDragged.
	 */
	private float mLastY;
	/**
	 * Pixels dragged but not yet turned into whole rows, positive for upward travel.
	 */
	private float mDragged;
	/**
	 * True from the move that crosses the slop until up or cancel, so each started callback pairs
	 * with exactly one finished callback.
	 */
	private boolean mScrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 scaled pixels; onMeasure reads this size back to derive the height.
		mPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter != null && index >= 0 && index < mAdapter.getItemsCount()) {
			mCurrentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public String getCurrentItemText() {
		return mAdapter == null ? null : mAdapter.getItem(mCurrentItem);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width of "0" times the longest item plus two characters: a longest item of 4 characters
		// asks for six zero widths; resolveSize lets the parent's spec override it.
		int nWidth = mAdapter == null ? 0 : (int) (mPaint.measureText("0") * (mAdapter.getMaximumLength() + 2));
		// Two text sizes per row, e.g. 5 rows of 40 px text ask for 400 px.
		int nHeight = (int) (mPaint.getTextSize() * 2 * mVisibleItems);
		setMeasuredDimension(resolveSize(nWidth, widthMeasureSpec), resolveSize(nHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		// Row height comes from the actual height, not the text size, so rows stretch when the
		// parent gives more room.
		float itemHeight = getHeight() / (float) mVisibleItems;
		int nMiddle = mVisibleItems / 2;
		mPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		// Drawn before the text so the middle row's white text lies on top of the band.
		canvas.drawRect(0, itemHeight * nMiddle, getWidth(), itemHeight * (nMiddle + 1), mPaint);
		for (int row = 0; row < mVisibleItems; row++) {
			// Near either end this index runs below 0 or past the last item; rows for which the
			// adapter returns null stay blank.
			String strText = mAdapter.getItem(mCurrentItem - nMiddle + row);
			if (strText != null) {
				mPaint.setColor(row == nMiddle ? Color.WHITE : Color.GRAY);
				// Ascent is negative, so this baseline centres the text in its row: with
				// itemHeight 80, ascent -30 and descent 8, the baseline sits (80 + 30 - 8) / 2 =
				// 51 px below the row top.
				canvas.drawText(strText, getWidth() / 2f,
						itemHeight * row + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			// mScrolling is not reset here; up or cancel clears it.
			mDragged = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (mScrolling) {
				// Dragging up brings the following items to the middle.
				mDragged += mLastY - y;
				float itemHeight = getHeight() / (float) mVisibleItems;
				// The cast truncates toward zero, so the remainder is kept for either direction:
				// with rows of 80 px, 200 px gives 2 rows and keeps 40, -100 px gives -1 row and
				// keeps -20.
				int nRows = (int) (mDragged / itemHeight);
				mDragged -= nRows * itemHeight;
				// Clamping makes the wheel stop at the first or last item, where setCurrentItem
				// would otherwise ignore the index and leave the item unchanged.
				setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + nRows)));
			}
			// Updated on every move, also before the slop is crossed, so travel inside the slop
			// never reaches mDragged.
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					// A tap that never passed the slop gives no callbacks.
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Every event is claimed once an adapter is set, so the view keeps receiving the rest of
		// the gesture after the down.
		return true;
	}
}
