/*
 * Flags a click as too fast when it comes under 500 ms after the last accepted one. Rejected
 * clicks leave the shared timestamp unchanged.
 */
package com.wellavan.dhcloud.utils;

/** 
 * 快速点击拦截
 */
public class ClickGuard { 

	private static long lastClickTime; 


	public static boolean isFastDoubleClick() { 

		long time = System.currentTimeMillis();   

		long timeD = time - lastClickTime;

		if (timeD < 500) {   

			return true;   

		}   

		lastClickTime = time;   
		return false;   

	}
}
