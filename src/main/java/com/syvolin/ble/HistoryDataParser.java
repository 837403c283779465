/*
 * Parses a text dump of stored readings into a HistoryDataObject of timestamped values, or returns
 * null when its layout is broken. The input is split on " EL ". The first piece carries the
 * version after "BF ", and the last piece is never parsed: reaching it returns the result. In
 * between, a "BT" piece opens a block with a start minute and an interval in seconds. Data pieces
 * add two bytes per value, converted to temperatures and stamped in order, and an "ET" piece
 * closes the block and moves its values into the result.
 */
package com.syvolin.ble;

import android.util.Log;

import com.syvolin.bean.DataObject;
import com.syvolin.bean.ParsingXls;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDataParser {
	public static final String DATE_FORMAT_MINUTE_NO_SEP = "yyyyMMddHHmm";
	public static HistoryDataObject parseString(String inputString) {
		Log.i("HistoryDataParser", "Parse history data: \n" + inputString);
		
		HistoryDataObject historyDataObj = null;
		
		// The prefix is tested before trim, so input with leading whitespace is refused.
		if (inputString.startsWith("BF ") == false) {
			Log.i("HistoryDataParser", "history data not startsWith: BF");
			return historyDataObj;
		}
		
		inputString = inputString.trim();
		
		// A missing "EF EL" ending is only logged, and parsing goes on.
		if (inputString.endsWith("EF EL") == false) {
			Log.i("HistoryDataParser", "history data not end with EF EL");
		}
		
		historyDataObj = new HistoryDataObject();
		
		String separator = " EL ";
		String[] components = inputString.split(separator);
		if (components.length <= 0) {
			return null;
		}
		
		// Per-block state, reset on each "ET" so that the next "BT" is accepted.
		Date blockBeginDate = null;
		Date blockEndDate = null;
		int interval = 0;
		int blockValueBegin = 0;
		List<DataObject> blockDataArray = new ArrayList<DataObject>();
		
		int componentCount = components.length;
		for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {
			String component = components[componentIndex];
						
			// The first piece must start with "BF "; for example "BF 1.0" gives the version "1.0".
			if (componentIndex == 0) {
				String version = getVersionString(component);
				if (version == null) {
					return null;
				}
				historyDataObj.setVersion(version);
				Log.i("HistoryDataParser", "history data version " + version);
				continue;
			}
			
			// The last piece is treated as the terminator and its text is ignored. A block still
			// open here (a "BT" and data but no "ET") is dropped from the result.
			if ((componentCount - 1) == componentIndex) {
				Log.i("HistoryDataParser", "history data parse success! " + historyDataObj);
				return historyDataObj;
			}

			if (component.startsWith("BT ")) {
				// A "BT" before the current block is closed is refused, so blocks cannot overlap.
				if (blockValueBegin != 0 || blockDataArray.size() != 0) {
					Log.e("HistoryDataParser", "begin time error:" + component);
					return null;
				}

				// The text after "BT " must be "<date> <seconds>": without a space, or with a
				// non-numeric interval, the dump is refused.
				component = component.replaceAll("BT ", "");
				int blankIndex = component.indexOf(" ");
				if (blankIndex < 0) {
					return null;
				}
				String beginTimeString = component.substring(0, blankIndex);
				String intervalString = component.substring(blankIndex+1);
				// An unparseable date leaves blockBeginDate null, which the next data or "ET"
				// piece refuses.
				blockBeginDate = parseDate(beginTimeString, DATE_FORMAT_MINUTE_NO_SEP);
				try {
					interval = Integer.valueOf(intervalString);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			else if (component.startsWith("ET ")) {
				// A block can close only if it has a start date, at least one value and a positive
				// interval.
				if (blockBeginDate == null || blockDataArray.size() <= 0
						|| interval <= 0) {
					Log.e("HistoryDataParser", "end time error:" + component);
					Log.e("HistoryDataParser", "begin time:%@" + blockBeginDate);
					Log.e("HistoryDataParser", "end time:%@" + blockEndDate);
					Log.e("HistoryDataParser", String.format("block data num:%d", blockDataArray.size()));
					
					return null;
				}
				
				component = component.replaceAll("ET ", "");
				parseDate(component, DATE_FORMAT_MINUTE_NO_SEP);
				
				blockValueBegin = 0;
				blockBeginDate = null;
				blockEndDate = null;
				interval = 0;
				
				// The values are copied into the result before clear() empties the shared list for
				// the next block.
				for (DataObject dataObj : blockDataArray) {
					historyDataObj.addObject(dataObj);
				}
				
				blockDataArray.clear();
			}
			else {
				List<Double> valueArray = parseDataString(component);
				// A data line needs the begin time of a "BT" line before it (a missing or
				// unparseable one is refused).
				if (valueArray == null || blockBeginDate == null) {
					Log.e("HistoryDataParser", "parse block data error:" + component);
					return null;
				}
				
				// Each value is stamped blockBeginDate plus count * interval seconds. For example,
				// begin 08:00 with interval 60 puts the third value at 08:02:00. count goes on
				// from the block's earlier data lines (blockValueBegin).
				Calendar calendar = Calendar.getInstance();
				int count = blockValueBegin;
				for (Double  value : valueArray) {
					DataObject dataObj = new DataObject();
					if (calendar != null) {
						calendar.setTime(blockBeginDate);
						calendar.add(Calendar.SECOND, count * interval);
					}
									
					Date date = calendar.getTime();
					dataObj.setTime(date);
					dataObj.setValue(value.floatValue());
					 // Each value also gets a day string ("yyyy-MM-dd") and a full stamp
					 // ("yyyy-MM-dd-HH-mm-ss") from the same computed date.
					 SimpleDateFormat dateFormat = new SimpleDateFormat(  "yyyy-MM-dd");
						
						String dateString = dateFormat.format(  date );
						
						dataObj.setDateString(dateString);
						
						
						 dateFormat = new SimpleDateFormat(  "yyyy-MM-dd-HH-mm-ss");
							
						dateString = dateFormat.format(  date );
						dataObj.setDateTime(dateString);
					blockDataArray.add(dataObj);
					
					count++;
				}
				// The next data line of the same block continues the count. If this line held 3
				// values, the next line's first value is stamped at 3 * interval seconds.
				blockValueBegin = count;
			}
		}
		
		// This is reached only when the input splits into a single piece, because the version step
		// skips the last-piece check.
		Log.e("HistoryDataParser", "history data format error, " + inputString);
		return null;
	}
	
	/**
	 * Returns the text after "BF " (replace drops every occurrence), or null when the piece is
	 * null or lacks that prefix.
	 */
	static public String getVersionString(String component) {
		String versionString = null;
		
		if (component != null && component.startsWith("BF ")) {
			versionString = component.replace("BF ", "");
		}
		
		return versionString;
	}
	
	/**
	 * Returns null if either argument is null or the text does not match the pattern. The
	 * ParseException is printed, not thrown.
	 */
	static public Date parseDate(String dataString, String dateFormat) {
		Date date = null;
		if (dataString == null || dateFormat == null) {
			return date;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		try {
			date = sdf.parse(dataString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Each char becomes one byte under ISO-8859-1, and each pair of bytes forms a big-endian value
	 * of 0 to 65535 that is passed to ParsingXls.getTemper. An odd trailing char is ignored, and
	 * an empty string gives an empty list.
	 */
	static public List<Double> parseDataString(String dataString) {
		List<Double> objects = new ArrayList<Double>();
		
		byte[] bytes = null;

		try {
			// ISO-8859-1 is a charset every Java platform must support, so the catch does not run
			// in practice.
			bytes = dataString.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (bytes != null) {
			for (int i = 0; i < (bytes.length/2); i++) {
				byte high = bytes[i*2];
				byte low = bytes[i*2+1];
				// The masks undo byte sign extension. A high byte of 0x80 (-128) shifted gives
				// -32768, and & 0xff00 turns it into 0x8000, so chars 0x01 0x2C give 300.
				int tempValue = ((high<<8)&0xff00)+(low&0xff);
				double temper = ParsingXls.getTemper(tempValue);

				objects.add(temper);
			}
		}
		
		return objects;
	}
}
