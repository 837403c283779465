/*
 * Draws a list of strings as a vertical wheel and lets the user drag or fling it; the row nearest
 * the centre is the selection. While dragging, touch events move scrollPos directly. On release a
 * Scroller fling starts, and computeScroll feeds each of its positions through moveTo, which
 * clamps the offset and reports each newly reached row through selecting. When the fling ends,
 * settle scrolls onto the row's exact offset and, once aligned, reports endSelect. Drawing, touch
 * handling and scrolling all share selected and scrollPos.
 */
package com.syvolin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.syvolin.activity.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动或快速滑动选中一行
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> itemList = new ArrayList<String>();
	/** 选中行的位置 */
	private int selected = 0;
	/** 滚动位置，第i行居中时为 i * unitHeight */
	private int scrollPos = 0;
	/**
	 * Y of the previous touch event; each move scrolls by the difference, so dragging up 10 px
	 * raises scrollPos by 10.
	 */
	private float lastY;

	private int normalColor;
	private float normalFont;
	private int selectedColor;
	private float selectedFont;
	/**
	 * Row height in pixels: both the spacing of drawn rows and the scroll distance per row.
	 */
	private int unitHeight;
	private int itemNumber;
	private int lineColor;
	private float maskHeight;
	/**
	 * When set, settle steps back from an empty-string row to the nearest earlier non-empty row,
	 * stopping at row 0.
	 */
	private boolean noEmpty;
	/**
	 * When false, touches are refused, but setDefault and setData still move the wheel.
	 */
	private boolean isEnable;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		/** 停止滚动后选中的行 */
		public void endSelect(int id, String text);

		/** 滚动中经过的行 */
		public void selecting(int id, String text);
	}

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		float density = getResources().getDisplayMetrics().density;
		// Fallbacks scale by density, so at density 2 the default normal text is 32 px and a row
		// 80 px.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
		normalColor = a.getColor(R.styleable.CircleTextView_normalTextColor, 0xFF888888);
		normalFont = a.getDimension(R.styleable.CircleTextView_normalTextSize, 16 * density);
		selectedColor = a.getColor(R.styleable.CircleTextView_selecredTextColor, 0xFF000000);
		selectedFont = a.getDimension(R.styleable.CircleTextView_selecredTextSize, 22 * density);
		unitHeight = (int) a.getDimension(R.styleable.CircleTextView_unitHight, 40 * density);
		itemNumber = a.getInt(R.styleable.CircleTextView_itemNumber, 5);
		lineColor = a.getColor(R.styleable.CircleTextView_lineColor, 0xFF000000);
		maskHeight = a.getDimension(R.styleable.CircleTextView_maskHight, 0);
		noEmpty = a.getBoolean(R.styleable.CircleTextView_noEmpty, false);
		isEnable = a.getBoolean(R.styleable.CircleTextView_isEnable, true);
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		itemList = data;
		// Keeps the old selection if it still fits; an empty list gives min(selected, -1) = -1,
		// then max makes it 0.
		selected = Math.max(0, Math.min(selected, itemList.size() - 1));
		scrollPos = selected * unitHeight;
		invalidate();
	}

	/**
	 * 设置默认选中的行
	 */
	public void setDefault(int index) {
		// Stops any running fling; otherwise computeScroll would overwrite the new position on the
		// next frame.
		scroller.forceFinished(true);
		// Stored without clamping, so the caller must pass a row within the data.
		selected = index;
		scrollPos = index * unitHeight;
		invalidate();
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		return itemList.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for three selected-size glyphs of width and itemNumber rows of height, e.g. 5 × 40
		// dp = 200 dp by default.
		setMeasuredDimension(resolveSize((int) (selectedFont * 3), widthMeasureSpec),
				resolveSize(unitHeight * itemNumber, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int center = getHeight() / 2;
		for (int i = 0; i < itemList.size(); i++) {
			// Row i is centred when scrollPos is i * unitHeight; with center 100, unitHeight 40
			// and scrollPos 40, row 0 sits at 60 and row 1 at 100.
			int y = center + i * unitHeight - scrollPos;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			paint.setShader(null);
			paint.setColor(i == selected ? selectedColor : normalColor);
			paint.setTextSize(i == selected ? selectedFont : normalFont);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
			// vertically on y.
			canvas.drawText(itemList.get(i), width / 2, y - (fm.ascent + fm.descent) / 2, paint);
		}
		// 选中行上下两条线
		paint.setColor(lineColor);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, center - unitHeight / 2, width, center - unitHeight / 2, paint);
		canvas.drawLine(0, center + unitHeight / 2, width, center + unitHeight / 2, paint);
		// 上下渐隐遮罩
		if (maskHeight > 0) {
			// White fading to transparent over maskHeight at the top, mirrored at the bottom.
			paint.setShader(new LinearGradient(0, 0, 0, maskHeight, 0xF0FFFFFF, 0x00FFFFFF,
					Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, maskHeight, paint);
			paint.setShader(new LinearGradient(0, getHeight() - maskHeight, 0, getHeight(),
					0x00FFFFFF, 0xF0FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, getHeight() - maskHeight, width, getHeight(), paint);
			// Cleared so later drawing is not filled with the gradient.
			paint.setShader(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on an empty list keeps moveTo and the fling from indexing into it.
		if (!isEnable || itemList.isEmpty()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up lowers Y and raises scrollPos, bringing later rows to the centre.
			moveTo(scrollPos + (int) (lastY - event.getY()));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Velocity is negated because upward motion is negative Y velocity, while it must
			// raise scrollPos; the fling stays between row 0 and the last row.
			scroller.fling(0, scrollPos, 0, -velocityY, 0, 0, 0, (itemList.size() - 1) * unitHeight);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Also true on the call that reaches the end, so isFinished can then trigger settle.
		if (scroller.computeScrollOffset()) {
			moveTo(scroller.getCurrY());
			if (scroller.isFinished()) {
				// If settle starts an alignment scroll, its end calls settle again, which then
				// finds the offset on target and reports endSelect.
				settle();
			}
			invalidate();
		}
	}

	/**
	 * 滚到位置pos，经过新的一行时回调selecting
	 */
	private void moveTo(int pos) {
		scrollPos = Math.max(0, Math.min(pos, (itemList.size() - 1) * unitHeight));
		// Rounds to the nearest row: with unitHeight 40, scrollPos 59 gives (59 + 20) / 40 = 1 and
		// 60 gives 2.
		int index = (scrollPos + unitHeight / 2) / unitHeight;
		if (index != selected) {
			selected = index;
			if (onSelectListener != null) {
				onSelectListener.selecting(selected, itemList.get(selected));
			}
		}
	}

	/**
	 * 停止后对齐到选中行，对齐后回调endSelect
	 */
	private void settle() {
		if (noEmpty) {
			while (selected > 0 && itemList.get(selected).length() == 0) {
				selected--;
			}
		}
		int target = selected * unitHeight;
		if (scrollPos != target) {
			// A 200 ms scroll onto the row's offset.
			scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
		} else if (onSelectListener != null) {
			onSelectListener.endSelect(selected, itemList.get(selected));
		}
	}
}
