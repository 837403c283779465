/*
 * Draws a monthly temperature chart on a SurfaceView: a grid with day columns 1 to 31 and
 * temperature rows, then one colored line of dots for each series in list. Drawing happens only
 * when the surface is created, with drawXY and then drawChar on one locked canvas, while
 * clearCanvas repaints only the grid. drawXY must run first because it sets xSpace and ySpace,
 * which drawChar uses to place every point. list must be set before the surface is created.
 */
package com.syvolin.widget.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvolin.activity.R;

import java.util.ArrayList;
import java.util.List;

public class LineChar extends SurfaceView implements SurfaceHolder.Callback{
	
	private SurfaceHolder sfh;
	
	/**
	 * One inner list per series; each Coordinate gives a day in getX() and a vertical position in
	 * getY(), two units per grid row.
	 */
	private List<List<Coordinate>> list;
	
	private float xSpace,ySpace;
	
	private int xSize = 32, ySize = 13;
	
    private float max;
    
    private final int left = 20,right = 20,top = 20,bottom = 20;
    
	/**
	 * Top row label times ten: row i is labeled (380 - 2i) / 10, so 38.0, 37.8 and so on down to
	 * 35.6 at row 12.
	 */
	private float tempMax = 38.0f * 10;
    
    public List<Integer> getColor() {
		return color;
	}

	public void setColor(List<Integer> color) {
		this.color = color;
	}

	public List<List<Coordinate>> getList() {
		return list;
	}

	public void setList(List<List<Coordinate>> list) {
		this.list = list;
	}

	/**
	 * One color per series, matched by index; colors already here are kept, and drawChar appends
	 * random ones only for series past its size.
	 */
	private List<Integer> color = new ArrayList<Integer>();
	
	public LineChar(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public LineChar(Context context) {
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
		// Both operands are ints, so the quotient is truncated before it becomes a float: a width
		// of 660 gives 620 / 32 = 19.
		xSpace = (getWidth() - left - right) / xSize;
		ySpace = (getHeight() - top - bottom) / ySize;
		//绘制竖线
		canvas.drawLine(left + 40 + 0 * xSpace, top , left + 40 + 0 * xSpace, getHeight(), paint);
		// Shades the odd columns 1, 3 and so on up to 29 with 20-pixel strokes, giving 15 stripes.
		for (int i = 1; i < xSize - 1; i+=2) {
			Paint paint1 = new Paint();
			paint1.setColor(getResources().getColor(R.color.table_y));//设置画笔颜色
			paint1.setStrokeWidth(20f);
			canvas.drawLine(left+50 + (i * xSpace), top , left+50 + (i * xSpace), getHeight(), paint1);
		}
		//绘制横线
		for (int i = 1; i < ySize; i++) {
			Paint paint2 = new Paint();
			paint2.setColor(getResources().getColor(R.color.table_x));//设置画笔颜色
			canvas.drawLine(left + 40, top + (i * ySpace), getWidth() - left - right, top + (i * ySpace), paint2);
		}
		//绘制x轴文本
		for (int i = 1; i < xSize; i ++) {
			Paint paint3 = new Paint();
			paint3.setColor(getResources().getColor(R.color.table_xy));//设置画笔颜色
			paint3.setTextSize(14);
			paint3.setFakeBoldText(true);
			canvas.drawText(i+"",left+25+ (i * xSpace), getHeight() - 4, paint3);
		}
		
		//X轴
		canvas.drawLine(left + 40, ySpace * ySize + top, getWidth() - left - right, ySpace * ySize + top, paint);
		Log.i("0306","X轴高度："+top+(ySpace * ySize));
		
		//筛选最大值
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).size(); j++) {
				if (list.get(i).get(j).getX() > max) { 
					max = list.get(i).get(j).getX();
				}
			}
		}
		
		// Row -1 is the unit heading; label i is placed one row below its index, at top + (i + 1)
		// * ySpace.
		for (int i = -1; i < ySize; i++) {
			Paint paint4 = new Paint();
			paint4.setColor(getResources().getColor(R.color.table_y_textcolor));//设置画笔颜色
			paint4.setTextSize(14);
			if(i==-1){
				canvas.drawText(""+"℃", left/2, top+5, paint4);
			}else{
				canvas.drawText((tempMax-i*2)/10+"", left/2, top+(i+1)*ySpace+5, paint4);
			}
		}
		}
	
	//绘制温度值
	private void drawChar(Canvas canvas) {
		
		// The colors added here stay in the field, so a series keeps the same random color on
		// later draws.
		if(color.size() < list.size()){
			for (int i = color.size(); i < list.size(); i++) {
				
				int r = (int)Math.round(Math.random()*255);
				int g = (int)Math.round(Math.random()*255);
				int b = (int)Math.round(Math.random()*255);
				
				color.add(Color.rgb(r, g, b));
			}
		}
		
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).size(); j++) {
				Paint paint = new Paint();
				paint.setColor(color.get(i));//设置画笔颜色
				paint.setStrokeWidth(3f);
				paint.setAntiAlias(true);
				// A point with getX() = 1 sits at x = left + 50; getY() = 4 gives y = top + 2 *
				// ySpace, the row labeled 37.8.
				canvas.drawCircle(left+50 + ((float)(list.get(i).get(j).getX()-1) * xSpace), (float)top + (float)list.get(i).get(j).getY()/2 * ySpace, 6f, paint);
				String temperature = (list.get(i).get(j).getY()/2)+"";
				
				Log.i("0306", "geti:" + list.get(i) + "");
				Log.i("0306", "getj:" + list.get(i).get(j) + "");
				Log.i("0306", "max:" + max + "");
				Log.i("0306", "ySpace" + ySpace + "");
				Log.i("0306", "a:"+top + ((ySize - list.get(i).get(j).getY() / (max / ySize)) * ySpace));
				// The last point of a series has no successor, so only its dot is drawn. Each line
				// runs from this dot to the next one, placed by their days as the dots are.
				if (j < list.get(i).size() - 1) {
					canvas.drawLine(left+50 + (float)(list.get(i).get(j).getX()-1) * xSpace, top + (float)list.get(i).get(j).getY()/2 * ySpace, left + 50 + (float)(list.get(i).get(j + 1).getX()-1) * xSpace, top + (float)list.get(i).get(j + 1).getY()/2 * ySpace, paint);
				}
			}}
		}
	
	/**
	 * Clears the surface and redraws only the grid, so the series disappear until drawChar runs
	 * again on the next surface creation.
	 */
	public void clearCanvas() {
		Canvas canvas = sfh.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawXY(canvas);
		sfh.unlockCanvasAndPost(canvas);
	}

}
