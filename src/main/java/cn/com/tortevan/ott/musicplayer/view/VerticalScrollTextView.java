package cn.com.tortevan.ott.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;

import java.util.Vector;

/**
 * Lyrics view. With a list of lines it draws the current line highlighted in the middle and the
 * lines before and after it above and below, so the text scrolls as the current index moves.
 * Without a list it is a plain TextView showing its text.
 */
public class VerticalScrollTextView extends TextView {
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Vector<PlayActivity.timelrc> list;
	private int index = 0;

	public VerticalScrollTextView(Context context) {
		super(context);
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * currentPaint copies normalPaint after alignment and size are set, so both share them. Text
	 * size is read only here, so a later setTextSize does not change the paints.
	 */
	private void init() {
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setTextSize(getTextSize());
		normalPaint.setColor(Color.LTGRAY);
		currentPaint.set(normalPaint);
		currentPaint.setColor(Color.YELLOW);
		currentPaint.setFakeBoldText(true);
	}

	public void setList(Vector<PlayActivity.timelrc> list) {
		this.list = list;
		// Reset because the old index may be past the end of the new list.
		index = 0;
		invalidate();
	}

	/**
	 * index must be within 0..size-1 whenever a non-empty list is set, or onDraw throws.
	 */
	public void updateUI(int index) {
		this.index = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (list == null || list.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		float lineHeight = getTextSize() * 1.6f;
		float x = getWidth() / 2f;
		float middle = getHeight() / 2f;
		canvas.drawText(list.get(index).getLrcString(), x, middle, currentPaint);
		for (int i = index - 1; i >= 0 && middle - (index - i) * lineHeight > 0; i--) {
			canvas.drawText(list.get(i).getLrcString(), x, middle - (index - i) * lineHeight, normalPaint);
		}
		for (int i = index + 1; i < list.size() && middle + (i - index) * lineHeight < getHeight(); i++) {
			canvas.drawText(list.get(i).getLrcString(), x, middle + (i - index) * lineHeight, normalPaint);
		}
	}
}
