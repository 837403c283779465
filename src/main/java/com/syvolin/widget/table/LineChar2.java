/*
 * Draws a monthly symptom grid on a SurfaceView: seven labeled rows, day columns 1 to 31, and a
 * small bitmap in a row wherever a Status flag equals 1. As in the temperature chart, drawing
 * happens when the surface is created, with drawXY setting xSpace and ySpace before drawChar
 * places icons, and clearCanvas repaints only the grid. list must be set before the surface is
 * created.
 */
package com.syvolin.widget.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvolin.activity.R;

import java.util.List;

public class LineChar2 extends SurfaceView implements SurfaceHolder.Callback{
	
	private SurfaceHolder sfh;
	
	/**
	 * Series of daily Status entries; an entry's column comes from its index in its series, not
	 * from a day field.
	 */
	private List<List<Status>> list;
	
	private float xSpace,ySpace;
	
	private int xSize = 32, ySize = 7;
	
    private float max;
    
    /**
     * top is 0, so the rows start at the top edge plus the small fixed offsets used below.
     */
    private final int left = 20,right = 20,top = 0,bottom = 20;
    
    public List<List<Status>> getList() {
		return list;
	}

	public void setList(List<List<Status>> list) {
		this.list = list;
	}

	/**
	 * One label per row; drawXY reads index i for every i below ySize, so the array must hold at
	 * least ySize entries.
	 */
	private String[] yLabels = {"生理期","分泌物","排卵腹痛","异常出血","同房","服药","月经周期"};
	
	public LineChar2(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public LineChar2(Context context) {
		super(context);
		init();
	}

	private void init(){
		
		sfh = getHolder();
        
		sfh.addCallback(this);
        
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Canvas canvas = sfh.lockCanvas();
		drawXY(canvas);
		drawChar(canvas);
		sfh.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {}
	
	private void drawXY(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.table_xy));//设置画笔颜色
		paint.setStrokeWidth(3f);
		
		Paint linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.tag_purple));//设置画笔颜色
		linePaint.setStrokeWidth(3f);
		
		xSpace = (getWidth() - left - right) / xSize;
		// Integer division, as in LineChar: a height of 300 gives 280 / 7 = 40 pixels per row.
		ySpace = (getHeight() + top - bottom) / ySize;
		//绘制竖线
		canvas.drawLine(left + 40 + 0 * xSpace, top , left + 40 + 0 * xSpace, getHeight() - 20, paint);
		for (int i = 1; i < xSize - 1; i+=2) {
			Paint paint1 = new Paint();
			paint1.setColor(getResources().getColor(R.color.table_y));//设置画笔颜色
			paint1.setStrokeWidth(20f);
			canvas.drawLine(left+50 + (i * xSpace), top , left+50 + (i * xSpace), getHeight()  - 20, paint1);
		}
		//绘制横线
		for (int i = 0; i < ySize; i++) {
			Paint paint2 = new Paint();
			paint2.setColor(getResources().getColor(R.color.table_x));//设置画笔颜色
			canvas.drawLine(left + 40, top + 5 + (i * ySpace), getWidth() - left - right, top + 5 + (i * ySpace), paint2);
		}
		//绘制x轴文本
		for (int i = 1; i < xSize;i++) {
			Paint paint3 = new Paint();
			paint3.setColor(getResources().getColor(R.color.tag_purple));//设置画笔颜色
			paint3.setTextSize(14f);
			// Day numbers sit below the last row line: with ySpace 40 the baseline is 6 * 40 + 20
			// = 260.
			canvas.drawText(i+"",left+25+ (i * xSpace), top+ySpace*(ySize-1)+bottom, paint3);
		}
		
		//X轴
		canvas.drawLine(0, ySpace * ySize + top, getWidth(), ySpace * ySize + top, linePaint);
		
		for (int i = 0; i < ySize; i++) {
			Paint paint4 = new Paint();
			paint4.setColor(getResources().getColor(R.color.table_y_textcolor));//设置画笔颜色
			paint4.setTextSize(13f);
			// Each label's baseline is 25 pixels below the top of its row.
			canvas.drawText(yLabels[i], left/4, top+ySpace*i+25, paint4);
		}
		
		}
	
	//绘制状态图标
	private void drawChar(Canvas canvas) {
		
		// Every series draws into the same seven rows, so entries with the same index in different
		// series land on the same spot.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).size(); j++) {
				Paint paint = new Paint();
				paint.setColor(getResources().getColor(R.color.tag_purple));//设置画笔颜色
				paint.setAntiAlias(true);
				
				// The six flags map to rows 0 to 5, and only a value of exactly 1 draws an icon.
				// The last row, 月经周期, gets no icon here.
				if (list.get(i).get(j).getPeriod() == 1) {
					// Each icon is decoded from resources on every draw; its top-left corner is at
					// column left + 40 + j * xSpace and 5 pixels below the row's start.
					Bitmap bmp  = BitmapFactory.decodeResource(this.getResources(), R.drawable.shengliqi);  
					canvas.drawBitmap(bmp, left+40 + (j * xSpace), top + 5.0f + 0 * ySpace, paint);
				}
				if (list.get(i).get(j).getSecretions() == 1) {
					Bitmap bmp  = BitmapFactory.decodeResource(this.getResources(), R.drawable.fenmiwu);  
					canvas.drawBitmap(bmp, left+40 + (j * xSpace), top+5.0f + 1 * ySpace, paint);
				}
				if (list.get(i).get(j).getPain() == 1) {
					Bitmap bmp  = BitmapFactory.decodeResource(this.getResources(), R.drawable.pailuanfuteng);  
					canvas.drawBitmap(bmp, left+40 + (j * xSpace), top+5.0f + 2 * ySpace, paint);
				}
				if (list.get(i).get(j).getBlood() == 1) {
					Bitmap bmp  = BitmapFactory.decodeResource(this.getResources(), R.drawable.yichangchuxue);  
					canvas.drawBitmap(bmp, left+40 + (j * xSpace), top+5.0f + 3 * ySpace, paint);
				}
				if (list.get(i).get(j).getSex() == 1) {
					Bitmap bmp  = BitmapFactory.decodeResource(this.getResources(), R.drawable.tongfang);  
					canvas.drawBitmap(bmp, left+40 + (j * xSpace), top+5.0f + 4 * ySpace, paint);
				}
				if (list.get(i).get(j).getDrug() == 1) {
					Bitmap bmp  = BitmapFactory.decodeResource(this.getResources(), R.drawable.fuyao);  
					canvas.drawBitmap(bmp, left+40 + (j * xSpace), top+5.0f + 5 * ySpace, paint);
				}
				
			}}
		}

	
	/**
	 * Clears the surface and redraws only the grid, so the icons are gone until drawChar runs
	 * again.
	 */
	public void clearCanvas() {
		Canvas canvas = sfh.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawXY(canvas);
		sfh.unlockCanvasAndPost(canvas);
	}

}
