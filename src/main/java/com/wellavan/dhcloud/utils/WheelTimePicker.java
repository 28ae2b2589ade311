/*
 * Drives up to three WheelView controls inside a given view. initAmPm binds the hour and minute
 * string lists and initChange binds a third list, each through NumericWheelAdapter, and the
 * getters return the item at each wheel's current index. displayWidth must be set before the init
 * calls because it fixes the text size. A wheel's init must also run before its getters, or that
 * wheel and its list are still null.
 */
package com.wellavan.dhcloud.utils;

import android.view.View;

import com.wellavan.dhcloud.ViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** 滚轮选择器 **/
public class WheelTimePicker {

	private View view;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView changeWheel;
	public int displayWidth;
	private ArrayList hourItems;
	private ArrayList minuteItems;
	private ArrayList changeItems;

	public WheelTimePicker(View view) {
		this.view = view;
		setView(view);
	}

	public String getChangeData() {
		// An empty list yields "0" rather than indexing into it. Items must be String or the cast
		// fails.
		if (changeItems.size() <= 0) {
			return "0";
		}
		return new StringBuffer().append((String) changeItems.get(changeWheel.getCurrentItem())).toString();
	}
	
	public int getChangePosition() {
		return changeWheel.getCurrentItem();
	}

	// 获得选中的"时"数据
	public String getHour() {
		if (hourItems.size() <= 0) {
			return "0";
		}
		return new StringBuffer().append((String) hourItems.get(hourWheel.getCurrentItem())).toString();
	}

	public int getHourPosition() {
		return hourWheel.getCurrentItem();
	}

	// 获得选中的"分"数据
	public String getMin() {
		if (minuteItems.size() <= 0) {
			return "0";
		}
		return new StringBuffer().append((String) minuteItems.get(minuteWheel.getCurrentItem())).toString();
	}

	public int getMinPosition() {
		return minuteWheel.getCurrentItem();
	}

	public View getView() {
		return view;
	}

	// 初始化年、月两个滚轮，月份默认选中当前月
	public void initAmPm(ArrayList<String> hourItems, ArrayList<String> minuteItems) {
		this.hourItems = hourItems;
		this.minuteItems = minuteItems;
		hourWheel = (WheelView) view.findViewById(ViewIds.hourWheelId);
		NumericWheelAdapter adapterYear = new NumericWheelAdapter(0, 0, this.hourItems, null);
		hourWheel.setAdapter(adapterYear);
		hourWheel.setCyclic(true);
		// Both wheels start at an index equal to their list size. The minute wheel's position is
		// replaced below with the current month.
		hourWheel.setCurrentItem(this.hourItems.size());
		hourWheel.setLabel("年");

		minuteWheel = (WheelView) view.findViewById(ViewIds.minuteWheelId);
		NumericWheelAdapter adapterMonth = new NumericWheelAdapter(0, 0, this.minuteItems, null);
		minuteWheel.setAdapter(adapterMonth);
		minuteWheel.setCyclic(true);
		minuteWheel.setCurrentItem(this.minuteItems.size());
		minuteWheel.setLabel("月");
		
		int textSize = 0;
		// Integer division happens first, so a width of 1080 gives 10 * 3 = 30, while any width
		// under 100 gives 0.
		textSize = (displayWidth / 100) * 3;
		hourWheel.textSize = textSize;
		minuteWheel.textSize = textSize;
		// 当前年月
		String date1 = new SimpleDateFormat("yyyyMM").format(new Date());
		// The last two digits of the yyyyMM text are the month, so "06" gives 6 and selects index
		// 5.
		String currYear = date1.substring(date1.length() - 2, date1.length());// 例如06
		Logger.i("date="+date1);
		int currHour = Integer.parseInt(date1);
		// 当前月份
		int currMonth = Integer.parseInt(currYear);
		minuteWheel.setCurrentItem(currMonth - 1);
	}
	
	public void initChange(ArrayList<String> changeItems,int position) {
		this.changeItems = changeItems;
		changeWheel = (WheelView) view.findViewById(ViewIds.changeWheelId);
		NumericWheelAdapter adapterChange = new NumericWheelAdapter(0, 0, this.changeItems, null);
		changeWheel.setAdapter(adapterChange);
		// Unlike the other two wheels, this one does not wrap and starts at the caller's position.
		changeWheel.setCyclic(false);
		changeWheel.setCurrentItem(position);
		changeWheel.setLabel("");
		int textSize = 0;
		textSize = (displayWidth / 100) * 3;
		changeWheel.textSize = textSize;
	}

	public void setView(View view) {
		this.view = view;
	}

}
