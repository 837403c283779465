/*
 * Collects the endpoint addresses the app calls. The older endpoints sit under SERVER_URL and end
 * in '?', so a query string can be appended directly. The account endpoints sit under API_BASE.
 */
package com.syvolin.http;

public class Urls {
	 public final static String SERVER_URL = "http://203.0.113.10:8080/";
	// 获取历史体温的url
	public final static String GET_HISTORY_URL = SERVER_URL
			+ "iccur/data/history.do?";
	// 获取当前体温的url
	public final static String GET_CURRENT_TEMPERATURE_URL = SERVER_URL
			+ "iccur/data/current.do?";

	/**
	 * With a day value placed between them, TIPS_URL and TIPS_URL2 give
	 * HomeList.html?day=3&tag=android in the app's assets for day 3.
	 */
	public final static String TIPS_URL = "file:///android_asset/HomeList.html?day=";
	public final static String TIPS_URL2 = "&tag=android";
	// 同步体温的接口
	public final static String SYNC_CURRENT_TEMPERATURE_URL = SERVER_URL
			+ "iccur/data/sync_current.do?";

	/**
	 * System.getProperty is not a constant expression, so the value is read once when Urls is
	 * initialised. The property must therefore be set before this class is first used, and every
	 * API_BASE address below is fixed at that moment.
	 */
	public final static String API_BASE = System.getProperty("syvolin.api.base", "https://api.sample-service.example");// 账号接口地址，系统属性 syvolin.api.base 可改
	// 登录接口
	public final static String LOGIN_URL = API_BASE + "/api/user/getuser";
	public final static String LOGOUT_URL = SERVER_URL + "iccur/user/logout.do?";

	// 找回密码
	public final static String FIND_PASSWORD_URL = SERVER_URL
			+ "iccur/account/updateUserPasswd.do?";
	// 注册
	public final static String VALIDATE_CODE_URL_FOR_PHONE = API_BASE + "/api/user/RegisterForMobile";
	public final static String VALIDATE_CODE_URL_FOR_EMAIL = API_BASE + "/api/user/RegisterForEmail";

	// 验证码的url
	public final static String VALIDATE_CODE_URL = SERVER_URL
			+ "iccur/account/newVerifyToken.do?";
	public final static String GET_VALIDATE_CODE = SERVER_URL
			+ "iccur/account/verifytoken.do";

	// 修改密码
	public final static String CHANGE_PASSWORD = API_BASE + "/api/user/ChangePass";
	public final static String FIND_PASSWORD_FOR_PHONE = API_BASE + "/api/user/ChangePassForMobile";
	public final static String FIND_PASSWORD_FOR_EMAIL = API_BASE + "/api/user/ChangePassForMail";
	public final static String GET_VALIDATE_CODE_FOR_PHONE = API_BASE + "/api/user/SeedVerifyCodeForMobile";
	public final static String GET_VALIDATE_CODE_FOR_EMAIL = API_BASE + "/api/user/SeedVerifyCodeForEmail";
	
}
