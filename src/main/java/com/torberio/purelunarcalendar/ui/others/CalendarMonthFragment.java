package com.torberio.purelunarcalendar.ui.others;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.syvolin.activity.R;

import java.text.ParseException;

/**
 * One month page: 6 rows of 7 day cells from CalendarTableCellProvider. The host activity
 * (FragmentPage2) listens to the cells' focus to show the chosen day.
 */
public class CalendarMonthFragment extends Fragment {

	public static final String ARG_MONTH_INDEX = "monthIndex";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int monthIndex = getArguments().getInt(ARG_MONTH_INDEX);
		View view = inflater.inflate(R.layout.view_calendar_table, container, false);
		TableLayout table = (TableLayout) view.findViewById(R.id.tableViewCalendar);
		CalendarTableCellProvider provider = new CalendarTableCellProvider(getResources(), monthIndex, getActivity());
		OnFocusChangeListener listener = (OnFocusChangeListener) getActivity();

		try {
			for (int row = 0; row < 6; row++) {
				TableRow tableRow = new TableRow(getActivity());
				for (int col = 0; col < 7; col++) {
					// the provider counts 8 positions a row: day = first day + position - position / 8
					View cell = provider.getView(row * 8 + col, inflater, tableRow);
					cell.setOnFocusChangeListener(listener);
					tableRow.addView(cell);
				}
				table.addView(tableRow);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}
}
