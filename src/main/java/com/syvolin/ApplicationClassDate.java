/*
 * Application subclass that logs once at startup and holds seven static Cursor slots, all null at
 * first, which any code in the process can read or replace.
 */
package com.syvolin;

import android.app.Application;
import android.database.Cursor;
import android.util.Log;

public class ApplicationClassDate extends Application {

	public static Cursor dayCursor1=null;
	public static Cursor dayCursor2=null;
	public static Cursor dayCursor3=null;
	public static Cursor dayCursor4=null;
	public static Cursor dayCursor5=null;
	public static Cursor dayCursor6=null;
	public static Cursor dayCursor7=null;
	
	public void onCreate(){
		Log.i("0318", "application");
		super.onCreate();
	}
	
}
