package com.syvolin.activity;

/**
 * The about screen; it has no layout of its own in R and shares the about-the-app one.
 */
public class AppBackActivity extends AppActivity {
}
