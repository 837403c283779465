/*
 * Draws a stacked bar for each data row inside a horizontal scroller, with the shallow duration
 * above the deep duration and the row's date under the base. setSeriesAndDates must be called
 * before measuring, because it stores the rows, their count and two heights. onMeasure then sets
 * the chart height, a content width of one screen plus 57 px for each row after the first, and the
 * max and min totals that scale the bars. onDraw places row 0 at the right end and moves each
 * later row 57 px to the left.
 */
package com.syvolin.widget.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.syvolin.activity.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 柱状图表
 * 
 */
public class BarChartPanel extends HorizontalScrollView {

	//  色板：红、蓝、绿、黄、青
	public static final int[] platterTable = { 0xffff0000, 0xff0000ff, 0xff00ff00,
			0xffffff00, 0xff00ffff
	};

	private Paint mPaint;
	private Paint myPaint;
		
	private int width;
	private int height;
	private int height_deep;
	private double height_sleep;

	private double max;
	private double min;
	
	public ArrayList<Map<String, Object>> list_char;
	private Map<String, Object> dataElement;
	private int history_background_rl_height;
	private int history_details_fl_height;
	private int sleep_time_rl_height;

	private double all_duration;
	private double duration_deep;
	private double duration_shallow;
	
	private int color_active_sleep_duration ;
	private int color_shallow_sleep_duration ;
	private int color_third_pink ;
	private int color_table_y ;
	private int color_tag_purple ;
	private int dark_green ;
	private int shallow_green;
	
	public BarChartPanel(Context context, AttributeSet attrs){
		super(context, attrs);
		setWillNotDraw(false);
		mPaint = new Paint();
		// Colors are read from the CircleTextView attributes, and each unset one is
		// opaque black. Only this constructor reads them, so the other constructors draw with
		// color 0.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
		color_active_sleep_duration = mTypedArray.getColor(R.styleable.CircleTextView_active_sleep_duration, 0xFF000000);
		color_shallow_sleep_duration = mTypedArray.getColor(R.styleable.CircleTextView_shallow_sleep_duration, 0xFF000000);
		color_third_pink = mTypedArray.getColor(R.styleable.CircleTextView_third_pink, 0xFF000000);
		color_table_y = mTypedArray.getColor(R.styleable.CircleTextView_table_y, 0xFF000000);
		color_tag_purple = mTypedArray.getColor(R.styleable.CircleTextView_tag_purple, 0xFF000000);
		dark_green = mTypedArray.getColor(R.styleable.CircleTextView_dark_green, 0xFF000000);
		shallow_green = mTypedArray.getColor(R.styleable.CircleTextView_shallow_green, 0xFF000000);
		mTypedArray.recycle();
		
	}

	public BarChartPanel(Context context) {
		super(context);
	}

	public BarChartPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	private int xOffset;
	private int yOffset;
	private String date;
	private String date_text;

	private String starttime;
	private String endtime;
	private int xPadding;
	private int firstOne;
	private int lastOne;
	private int xUnit;
	private int barWidth;
	private int startPos;
	/**
	 * The full content width, unlike width, which is the screen width: a 1080 px screen with 3
	 * rows gives 1194.
	 */
	private int Width;
	private int deep_height;
	private int shallow_height;


	/**
	 * 根据数据条数得到图表宽度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        // The measure specs are ignored; the width comes from the display.
        width =display.getWidth();
        Log.i("yes", "width"+width);
        Log.i("yes", "display.getHeight()"+display.getHeight());
        if (display.getHeight()>=1500) {
        	height=history_details_fl_height+38;
		}else{
			height=history_details_fl_height+26;
		}
        // The height is the mean of the two heights passed in, plus 3 px: 400 and 300 give 700/2+3
        // = 353.
        height=(history_background_rl_height+history_details_fl_height)/2+3;
        Log.i("yes", "height="+height);
        barWidth=56;//柱形宽度
        min=0;
        max=0;
        //获得最大最小值
		for (int i = 0; i < count; i++) {
			dataElement = new HashMap<String, Object>();
			dataElement = list_char.get(i);
			// Each row needs Doubles under "duration_shallow" and "duration_deep" and a String
			// under "date", or the casts throw. max holds the largest total, rounded, and at least
			// 1 once a total is above 0. min starts at 0 and stays there unless a total is negative.
			value = (Double) dataElement.get("duration_shallow") + (Double) dataElement.get("duration_deep");
			if (value > max) {
				// DecimalFormat("0") rounds half-even, so totals 3.4, 7.6 and 5.0 give max 8, and
				// a single total of 0.4 gives 1.
				max = Math.max(1, Integer.parseInt(new DecimalFormat("0").format(value)));
			}

			if (value < min) {
				min = Integer.parseInt(new DecimalFormat("0").format(value));
			}

		}
		
		//横向图表轴距控制
		xUnit=57;//横向跨度
		//xPadding控制头尾间距
		xOffset = 0;
		xPadding = 0;
		// The extra screen width centres row 0 in the last screen and the last row in the first; a
		// count of 0 gives one screen less 57 px.
		Width = xOffset + (count-1)*xUnit + xPadding+width;
        startPos = Width - (xOffset + xPadding + (xUnit * 0))-width/2-barWidth/2;	//控制起始对齐位置
        //setMeasuredDimension()一定要有
        setMeasuredDimension(Width, height);	
	}

	private double value;
	private int count;

	// 接收一个list对象,并且记录长度
	public void setSeriesAndDates(ArrayList<Map<String, Object>> list_char, int history_background_rl_height, int history_details_fl_height) {
		Log.i("test","LineChar4===setList");
		this.list_char = list_char;
	    this.history_background_rl_height=history_background_rl_height;
		this.history_details_fl_height = history_details_fl_height;
		count = list_char.size();

	}

	@Override
	public void onDraw(Canvas canvas) {
		firstOne = 0;
		Log.i("esan", "height"+height);
		myPaint= new Paint();


		// The bar base sits 2 px above height minus yOffset: for a height of 353, yOffset is 35
		// and the base is at y 316.
		yOffset = (int) (height * 0.1);//纵向轴距控制
		Log.i("esan", "yOffset"+yOffset);
		myPaint.setColor(0xFF0000FF);
		myPaint.setStrokeWidth(2f);
  		myPaint.setTextSize(20);
		Log.i("esan", "height-2-yOffset"+(height - 2 - yOffset));
		myPaint.setAntiAlias(true);//抗锯齿
		myPaint.setStyle(Paint.Style.FILL);//填充绘制
		if (canvas != null) {

			drawDuration(canvas,list_char);
		}
	}

	
	/**
	 * 绘制柱状图
	 * 
	 * @param canvas
	 * @param list
	 */
	private void drawDuration(Canvas canvas,ArrayList<Map<String, Object>> list) {
		int index = 0;
		
		Log.i("count", count+"");
		for (int i = 0; i < count; i++) {
			dataElement = new HashMap<String, Object>();
				dataElement = list_char.get(i);
				Log.i("esan", "max"+i+"=="+max);
				Log.i("esan", "min"+i+"=="+min);

				// index stays 0, so only startPos places each bar, and the barWidth and interval
				// terms add nothing. With a 1080 px screen and 3 rows, rows 0, 1 and 2 start at x
				// 631, 574 and 517, leaving 1 px between 56 px bars.
				startPos = Width - (xOffset + xPadding + (xUnit * i))-width/2-barWidth/2+5;	//控制起始对齐位置
				myPaint.setTextSize(20);
				myPaint.setColor(color_tag_purple);
				date_text = (String) dataElement.get("date");
				// The date starts at the bar's left edge, with its baseline 22 px below the bar
				// base.
				canvas.drawText(date_text, startPos, height-yOffset+15+5 , myPaint);
				Log.i("esan", "xOffset + 20 + xPadding + xUnit*i"+i+"=="+(xOffset + 20 + xPadding + (xUnit * i)));
				Log.i("esan", "height-yOffset + 15"+i+"=="+(height-yOffset+15));
				
				int yUnit=10;//纵向刻度数量
				
		Log.i("esan", "height"+height);
		Log.i("esan", "yOffset"+yOffset);
		Log.i("esan", "height-100-yOffset"+(height-100-yOffset));
				// Ten units span the height less 60 px and yOffset, truncated: a height of 353
				// gives (353-60-35)/10 = 25.
				int unitValue=(height-60-yOffset)/yUnit;//单体刻度尺长度

		Log.i("esan", "(height-100-yOffset)/yUnit"+(height-100-yOffset)/yUnit);

			myPaint.setStrokeWidth(2.0f);
			myPaint.setColor(0xffff0000);

			Log.i("esan", "max"+max);
			Log.i("esan", "min"+min);
			Log.i("esan", "yUnit"+yUnit);
			
					// 每一份刻度的值
					double yMarkers = (max - min) / yUnit;
					Log.i("esan", "(max-min)/yUnit"+(max-min)/yUnit);
					
									
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			
			myPaint.setColor(0xffff0000); 	
			myPaint.setStyle(Paint.Style.STROKE);
			myPaint.setStrokeWidth(0);
			myPaint.setPathEffect(null);
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setStrokeWidth(0);	
			
		Paint paint = new Paint();
		paint.setColor(0xff00ff00);
		paint.setStrokeWidth(2f);
		paint.setTextSize(20);
		Log.i("esan", "xOffset"+xOffset);
		Log.i("esan", "xPadding"+xPadding);
		Log.i("esan", "xUnit"+xUnit);
		Log.i("esan", "xUnit*i"+i+"=="+xUnit * i);
			int interval = 0;
			Log.i("esan", "interval"+interval);
			Log.i("esan", "ymarkers"+index+"=="+yMarkers);
			Log.i("esan", "unitValue"+index+"=="+unitValue);
			// This equals total/(max-min) times 10 units: with max 8, min 0 and unitValue 25, a
			// total of 4 gives 4/0.8*25 = 125 px.
			int barHeight = (int) ((((Double) dataElement.get("duration_shallow")) + ((Double) dataElement.get("duration_deep"))) / yMarkers * unitValue);
			// Each segment is barHeight scaled by its share of the total and truncated: deep 2.5
			// and shallow 1.5 give 78 and 46 px.
			deep_height = (int) (barHeight * ((Double) dataElement.get("duration_deep")) / (((Double) dataElement.get("duration_shallow")) + ((Double) dataElement.get("duration_deep"))));
			shallow_height = (int) (barHeight * ((Double) dataElement.get("duration_shallow")) / (((Double) dataElement.get("duration_shallow")) + ((Double) dataElement.get("duration_deep"))));

			Log.i("esa", "deep_height" + index + "==" + deep_height);
			Log.i("esa", "shallow_height" + index + "==" + shallow_height);
			Log.i("esa", "barHeight" + index + "==" + barHeight);
			Log.i("esan", "startPos" + index + "==" + startPos);
			Log.i("esan", "barWidth*index" + index + "==" + barWidth * index);
			Log.i("esan", "interval*index" + index + "==" + interval * index);
			Log.i("esan", "height" + index + "==" + height);
			Log.i("esan", "yOffset" + index + "==" + yOffset);

			// 上部画浅睡眠，下部画深睡眠
			myPaint.setColor(shallow_green);
			// The shallow segment runs from the bar top down shallow_height px, which is 191 to
			// 237 in the example.
			canvas.drawRect(startPos + (barWidth * index) + interval * index, height- 2 - yOffset - barHeight,
					startPos + (barWidth * index) + interval * index + barWidth,
					height - 2 - yOffset - barHeight + shallow_height,
					myPaint);
			myPaint.setColor(dark_green);
			// The deep segment fills from the end of the shallow segment to the base, so it also
			// takes the truncated pixels: 237 to 316, 79 px rather than deep_height.
			canvas.drawRect(startPos + (barWidth * index) + interval * index, height- 2 - yOffset - barHeight + shallow_height,
					startPos + (barWidth * index) + interval * index + barWidth,
					height - 2 - yOffset,
					myPaint);
				
		}
	}
	
}
