package com.torberio.purelunarcalendar.ui.others;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torberio.purelunarcalendar.module.LunarCalendar;

/**
 * One page per month. Page 0 is January of LunarCalendar.getMinYear(), so a page index is
 * (year - minYear) * 12 + month with a 0-based month, as FragmentPage2 counts them.
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	public CalendarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new CalendarMonthFragment();
		Bundle args = new Bundle();
		args.putInt(CalendarMonthFragment.ARG_MONTH_INDEX, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return (LunarCalendar.getMaxYear() - LunarCalendar.getMinYear() + 1) * 12;
	}
}
