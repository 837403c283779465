/*
 * Holds a version string and samples appended in call order to a list created with the object.
 * toString shows only the version and the count.
 */
package com.syvolin.ble;

import com.syvolin.bean.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of HistoryDataParser: the data's version and its samples.
 */
public class HistoryDataObject {
	private String version;
	private List<DataObject> objects = new ArrayList<DataObject>();

	public void setVersion(String version) {
		this.version = version;
	}

	public void addObject(DataObject object) {
		objects.add(object);
	}

	@Override
	public String toString() {
		return "version:" + version + ",count:" + objects.size();
	}
}
