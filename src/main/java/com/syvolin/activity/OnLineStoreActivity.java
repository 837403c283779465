package com.syvolin.activity;

/**
 * The online store screen.
 */
public class OnLineStoreActivity extends AppActivity {
	{
		layout = R.layout.activity_onlinestore;
	}
}
