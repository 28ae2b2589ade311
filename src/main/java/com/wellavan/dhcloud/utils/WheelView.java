/*
 * Draws up to five rows of adapter text, centred horizontally, with currentItem in black in the
 * middle row. A finger drag moves currentItem by whole rows. Every change goes through
 * setCurrentItem, which wraps the index on a cyclic wheel or clamps it to the item range
 * otherwise, then redraws. Row height is derived from textSize, and the measured height is five
 * rows.
 */
package com.wellavan.dhcloud.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of texts from a WheelAdapter: the current item in the middle with its label, two items
 * above and below it in grey. A vertical drag turns it one item per row height; a cyclic wheel
 * wraps around, another stops at its ends.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels; 0 keeps the default. */
	public int textSize;

	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private String label = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	private float dragged;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applying the current index wraps or clamps it for the new item count.
		setCurrentItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count <= 0) {
			currentItem = 0;
		} else if (cyclic) {
			// The double modulo keeps negative indexes in range: index -1 with 12 items gives ((-1
			// % 12) + 12) % 12 = 11.
			currentItem = ((index % count) + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(count - 1, index));
		}
		invalidate();
	}

	private float itemHeight() {
		// The default text size of 40 px gives rows of 72 px and a measured height of 360 px.
		return (textSize > 0 ? textSize : 40) * 1.8f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() <= 0) {
			return;
		}
		paint.setTextSize(textSize > 0 ? textSize : 40);
		paint.setTextAlign(Paint.Align.CENTER);
		float center = getHeight() / 2f;
		int count = adapter.getItemsCount();
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (offset == 0 && label.length() > 0) {
				text = text + label;
			}
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			// Adding a third of the text size to the baseline roughly centres the glyphs on each
			// row.
			canvas.drawText(text == null ? "" : text, getWidth() / 2f, center + offset * itemHeight() + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				dragged = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				// dragged accumulates upward movement. With 72 px rows, a 100 px upward drag moves
				// one item forward and keeps 28 px toward the next step. The cast truncates toward
				// zero, so a 100 px downward drag gives -1.
				dragged += lastY - event.getY();
				lastY = event.getY();
				int steps = (int) (dragged / itemHeight());
				if (steps != 0) {
					dragged -= steps * itemHeight();
					setCurrentItem(currentItem + steps);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
