/*
 * Hosts the main tabbed screen. Four tag layouts across the top select pages of a ViewPager, and
 * each page change recolours the tag icons and texts so exactly one tag is highlighted. onCreate
 * sets up the views, measures a quarter of the screen width, builds the pager and then tries a
 * silent sign-in. autoLogin sends again the uname and password that LoginActivity2 saved in the
 * "syvolin" preferences. It stores the returned uid and token and records the outcome on fragment4
 * from a worker thread.
 */
package com.syvolin.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{
	
	/**
	 * Width in pixels of one tag, equal to the screen width divided by 4 with integer division.
	 * For example, 1080 gives 270, and so does 1083.
	 */
	private int tagWidth;
	private TextView tagView1,tagView2,tagView3,tagView4;
	private ImageView tagImage1,tagImage2,tagImage3,tagImage4;
	private ViewPager viewPager;
	private RelativeLayout tagLayout1,tagLayout2,tagLayout3,tagLayout4;
	/**
	 * The previously selected page, starting at 0. onPageSelected uses it as the start position of
	 * the next animation.
	 */
	private int curPagerIndex;
	private List<Fragment> fragmentList; 
	String account,password;
	SharedPreferences sp;
	Editor editor;
	/**
	 * Assigned in initViewPager and used only to receive the auto-login result through
	 * setLoginStatus.
	 */
	FragmentPage4 fragment4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences("syvolin", MODE_PRIVATE);
		editor = sp.edit();
		initTextView();
		initImage();
		initViewPager();
		// Called last because its worker calls fragment4.setLoginStatus, and fragment4 is only
		// assigned in initViewPager. Moved earlier, that call would throw and the empty catch
		// would drop the result without a trace.
		autoLogin();
	}
	
	private void autoLogin(){
		account = sp.getString("uname", "");
		password = sp.getString("password", "");
		// A request is sent only when a uname was saved by a successful LoginActivity2 sign-in.
		// With none stored, nothing is sent and no dialog appears. An empty stored password is
		// still sent.
		if(!account.equals("")){
			final ProgressDialog pd = new ProgressDialog(MainActivity.this);
			pd.setMessage(getResources().getString(R.string.hold_on));
			pd.show();
			new Thread(){
				public void run() {
					//设置请求网址
					String url=com.syvolin.http.Urls.LOGIN_URL;
					
			        HttpPost ContentRequest=new HttpPost(url);
			
			        List<NameValuePair> params = new ArrayList<NameValuePair>();
			        //添加页面参数
			        NameValuePair usernameNameValue=new BasicNameValuePair("username",account);
			        NameValuePair passwordNameValue=new BasicNameValuePair("password",password);
			        //添加请求参数到请求对象
			        params.add(usernameNameValue);
			        params.add(passwordNameValue);
			        HttpEntity entity;
					try {
						// Builds the same form body as LoginActivity2.login, with the same two
						// field names.
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						ContentRequest.setEntity(entity);
			            HttpClient httpClient=new DefaultHttpClient();
			            HttpResponse httpResponse=null;
			            //请求HttpClient，取得HttpResponse
			            Log.i("applog", "=====1======");
			            httpResponse=httpClient.execute(ContentRequest);
			            Log.i("applog", "=====2======");
			            Log.i("applog", "=====3======");
				        //请求成功
				        if(httpResponse.getStatusLine().getStatusCode()==200){
				        	String loginResult = "";
				            //取得返回的字符串
				        	loginResult=EntityUtils.toString(httpResponse.getEntity());
			            	Log.i("applog","loginResult:"+loginResult);
			            	if(loginResult != null && loginResult.contains("desc")){
			            		
			            		// Takes the three characters at indexes 9 to 11 of the raw text,
			            		// and the reply counts as a success when they contain "suc". A
			            		// reply shorter than 12 characters throws
			            		// StringIndexOutOfBoundsException, which the empty catch swallows,
			            		// so the status is never set.
			            		String newResult = loginResult.substring(9, 12);
			            		
			            		Log.i("applog","newResult:"+newResult);
			            		if(newResult.contains("suc")){
			            			// uid and token are stored only when the reply mentions uid.
			            			// Otherwise the earlier values stay in preferences, but the
			            			// status is still set to true.
			            			if(loginResult.contains("uid")){
			            				// Reads the first object of the info array, the same
			            				// element LoginActivity2 reaches by stripping brackets.
			            				// optString gives an empty string when token is absent,
			            				// while a missing uid throws and ends the attempt in the
			            				// catch before the status is set.
			            				JSONObject info = new JSONObject(loginResult).getJSONArray("info").getJSONObject(0);
					            		String token = info.optString("token");
					            		String uid  = info.getString("uid");
					            		Log.i("applog","uid:"+uid);
					            		editor.putString("uid", uid);
					            		editor.putString("token", token);
					            		editor.commit();
			            			}
			            			Log.i("0418", "1");
			            			pd.dismiss();
			            			Log.i("0418", "2");
			            			fragment4.setLoginStatus(true);
			            			Log.i("0418", "3");
			            			Log.i("0418", "4");
			            		}else{
			            			fragment4.setLoginStatus(false);
			            			// 错误信息在主线程显示，稍后由finally关闭对话框
			            			runOnUiThread(new Runnable() {
			            				public void run() {
			            					pd.setMessage("自动登录错误");
			            				}
			            			});
			            			// Keeps the dialog up for 1.5 seconds so the posted error text
			            			// can be read before it is dismissed.
			            			Thread.sleep(1500);
			            		}
			            	}
				        }
				    } catch (Exception e) {
				    	
					} finally {
						pd.dismiss(); // 每条失败的路径都关闭对话框（dismiss可在任何线程调用）
					}
				}
			}.start();
		}
	}

	/**
	 * Sets the starting look for page 0, with the same icons and colours as case 0 of
	 * onPageSelected. The two must be changed together, or the first screen will not match the
	 * look after swiping back to page 0.
	 */
	public void initTextView(){
		tagView1 = (TextView)findViewById(R.id.tag_one);
	    tagView2 = (TextView)findViewById(R.id.tag_two);
	    tagView3 = (TextView)findViewById(R.id.tag_three);
	    tagView4 = (TextView)findViewById(R.id.tag_four);
	    
	    tagView1.setTextColor(this.getResources().getColor(R.color.tag_purple));
	    tagView2.setTextColor(this.getResources().getColor(R.color.white));
	    tagView3.setTextColor(this.getResources().getColor(R.color.white));
	    tagView4.setTextColor(this.getResources().getColor(R.color.white));
	    
	    tagImage1 = (ImageView)findViewById(R.id.tag_img_one);
	    tagImage2 = (ImageView)findViewById(R.id.tag_img_two);
	    tagImage3 = (ImageView)findViewById(R.id.tag_img_three);
	    tagImage4 = (ImageView)findViewById(R.id.tag_img_four);
	    
	    tagImage1.setBackgroundResource(R.drawable.tab_homepage_3);
	    tagImage2.setBackgroundResource(R.drawable.tab_calendar_1);
	    tagImage3.setBackgroundResource(R.drawable.tab_period_1);
	    tagImage4.setBackgroundResource(R.drawable.tab_system_1);
	}
	/**
	 * Only stores the tag width used by the page-change animation. A 720-pixel-wide display gives
	 * 180.
	 */
	public void initImage(){
        //实例化一个DisplayMetrics对象
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        int screenW = dm.widthPixels;
        //计算出游标的宽度
        tagWidth = screenW/4;
    }
	
	/**
	 * 初始化ViewPager
	 */
    public void initViewPager(){
	    viewPager = (ViewPager)findViewById(R.id.viewpager);
	    fragmentList = new ArrayList<Fragment>();
	    new FragmentPage1();
	    new FragmentPage2();
	    new FragmentPage3();
	    fragment4 = new FragmentPage4(); // 只用来记下自动登录的状态（这四页是Activity，放不进fragmentList）
	    
	    tagLayout1 = (RelativeLayout)findViewById(R.id.tag_1);
	    tagLayout2 = (RelativeLayout)findViewById(R.id.tag_2);
	    tagLayout3 = (RelativeLayout)findViewById(R.id.tag_3);
	    tagLayout4 = (RelativeLayout)findViewById(R.id.tag_4);
	    
	    // Each listener carries its tag's fixed page index, 0 to 3. A click calls setCurrentItem,
	    // and the resulting page change runs onPageSelected to restyle the tags.
	    tagLayout1.setOnClickListener(new MyTextViewListener(0));//监听标签的点击事件
	    tagLayout2.setOnClickListener(new MyTextViewListener(1));
	    tagLayout3.setOnClickListener(new MyTextViewListener(2));
	    tagLayout4.setOnClickListener(new MyTextViewListener(3));
	    
	    viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));//自定义适配器
	    // Set before the change listener is attached below, so no onPageSelected call happens for
	    // the initial page; initTextView supplies that styling instead.
	    viewPager.setCurrentItem(0);
	    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
    
    /**
     * ViewPager适配器
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter{
    	 /**
    	  * Keeps a reference to the caller's list, and getCount and getItem read it directly, so
    	  * page i is list.get(i) and the page count equals the list size.
    	  */
    	 private List<Fragment> list;
	 	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
	            super(fm);
	            this.list = list;
	        }
       @Override
       public int getCount() {
         return list.size();
       }
       @Override
       public Fragment getItem(int arg0) {
         return list.get(arg0);
       }
   }
    
    /**
     * 页面切换时更新标签的图标和文字颜色
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {   
       
        public void onPageSelected(int index) {
        // Slides horizontally from the old tag's offset to the new one. Moving from page 1 to page
        // 3 with tagWidth 270 goes from 270 to 810 pixels. curPagerIndex is updated only after
        // this line so the start still uses the old page.
        Animation animation = new TranslateAnimation(curPagerIndex * tagWidth,tagWidth * index, 0, 0);//第一个view移动位置
        curPagerIndex = index;
        animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态 
        animation.setDuration(200);//动画持续时间，0.2秒 
        
        // Cases 0 to 3 give the selected tag its _3 icon and tag_purple text and reset the other
        // three to their _1 icons and white. Any other index changes only the animation values and
        // curPagerIndex.
        switch (index) {
        case 0:
        	Log.i("0226", ".....");
        	tagImage1.setBackgroundResource(R.drawable.tab_homepage_3);
        	tagImage2.setBackgroundResource(R.drawable.tab_calendar_1);
        	tagImage3.setBackgroundResource(R.drawable.tab_period_1);
        	tagImage4.setBackgroundResource(R.drawable.tab_system_1);
        	
        	tagView1.setTextColor(MainActivity.this.getResources().getColor(R.color.tag_purple));
			tagView2.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView3.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView4.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			break;
		case 1:
			tagImage1.setBackgroundResource(R.drawable.tab_homepage_1);
        	tagImage2.setBackgroundResource(R.drawable.tab_calendar_3);
        	tagImage3.setBackgroundResource(R.drawable.tab_period_1);
        	tagImage4.setBackgroundResource(R.drawable.tab_system_1);
        	
			tagView2.setTextColor(MainActivity.this.getResources().getColor(R.color.tag_purple));
			tagView1.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView3.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView4.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			break;

		case 2:
			tagImage1.setBackgroundResource(R.drawable.tab_homepage_1);
        	tagImage2.setBackgroundResource(R.drawable.tab_calendar_1);
        	tagImage3.setBackgroundResource(R.drawable.tab_period_3);
        	tagImage4.setBackgroundResource(R.drawable.tab_system_1);
        	
			tagView3.setTextColor(MainActivity.this.getResources().getColor(R.color.tag_purple));
			tagView2.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView1.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView4.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			break;
		case 3:
			tagImage1.setBackgroundResource(R.drawable.tab_homepage_1);
        	tagImage2.setBackgroundResource(R.drawable.tab_calendar_1);
        	tagImage3.setBackgroundResource(R.drawable.tab_period_1);
        	tagImage4.setBackgroundResource(R.drawable.tab_system_3);
        	
        	tagView4.setTextColor(MainActivity.this.getResources().getColor(R.color.tag_purple));
			tagView2.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView3.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			tagView1.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}
       
       /**
        * Scroll progress and scroll state are not used; only the final selection restyles the
        * tags.
        */
       public void onPageScrolled(int arg0, float arg1, int arg2) { 
       }   
       
       public void onPageScrollStateChanged(int arg0) {
       }
    }
    
    /**
     * 监听标题栏，点击标签切换页面
     */
    public class MyTextViewListener implements OnClickListener{
    	/**
    	 * Fixed when the listener is built, so each tag always opens the same page.
    	 */
    	private int index=0;
		public MyTextViewListener(int i){
			index=i;
		}
		public void onClick(View v) {
			Log.i("test", "viewPager:"+viewPager+"=======index:"+index);
			viewPager.setCurrentItem(index);
		}
    }
    
}
