/*
 * Static helpers for an Android app: a reflective dump of an object's fields, random alphanumeric
 * strings, a log text kept under the "log_text" key of the default SharedPreferences, manifest
 * meta-data lookup, comma-split tag lists, the package version code and a null-or-"null" string
 * test. The methods share no state apart from that preference key, which setLogText writes and
 * getLogText reads.
 */
package com.wellavan.dhcloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtils {
	
	//类反射
	public static String classReflect(Object obj) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// Only fields declared on the runtime class itself are read, not inherited ones. Each
		// field name is appended, and a value follows it only for String, Integer, Short, Double,
		// Boolean and Float fields whose getter returns non-null.
		Field[] constant_fileds = obj.getClass().getDeclaredFields();
		StringBuilder BUILDER = new StringBuilder();
		for (int i = 0; i < constant_fileds.length; i++) {
			
			String field_name = constant_fileds[i].getName();
			BUILDER.append(" " + field_name + ":");
			// The getter name comes from the field name with its first letter upper-cased, so
			// field "price" calls getPrice(). A matching public getter must exist or
			// NoSuchMethodException is thrown.
			String string = field_name.substring(0, 1).toUpperCase() + field_name.substring(1);
			String value = constant_fileds[i].getGenericType().toString();
			
			if (value.equals("class java.lang.String")) {
				String name = (String)obj.getClass().getMethod("get" + string).invoke(obj);
				if(name!=null){
					BUILDER.append(" " + name);
				}
			}
			
			if(value.equals("class java.lang.Integer")){
				Integer num = (Integer)obj.getClass().getMethod("get" + string).invoke(obj);
				if(num!=null){
					BUILDER.append(" " + num);
				}
			}
			
			if (value.equals("class java.lang.Short")) {
				Short age = (Short)obj.getClass().getMethod("get" + string).invoke(obj);
				if(age!=null){
					BUILDER.append(" " + age);
				}
				
			}
			if(value.equals("class java.lang.Double")){
				Double price = (Double)obj.getClass().getMethod("get" + string).invoke(obj);
				if(price!=null){
					BUILDER.append(" " + price);
				}
			}
			if(value.equals("class java.lang.Boolean")){
				// Boolean wrapper fields use an "is" prefix instead of "get", so field "flag"
				// calls isFlag().
				Boolean flag = (Boolean)obj.getClass().getMethod("is" + string).invoke(obj);
				if(flag!=null){
					BUILDER.append(" " + flag);
				}
			}
			
			if(value.equals("class java.lang.Float")){
				Float phone = (Float)obj.getClass().getMethod("get" + string).invoke(obj);
				if(phone!=null){
					BUILDER.append(" " + phone);
				}
			}
			
		}
		// Example: fields name="Tom" and age=null give " name: Tom age:".
		return BUILDER.toString();
	
	}

	// 生成随机字符串
	public static String generateRandomStr(int length) {
		StringBuilder stringBuilder = new StringBuilder(length);
		Random random = new Random();
		// There are 62 characters in all. Each position picks one uniformly with Random, so a
		// length of 0 yields an empty string.
		String string = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < length; i++)
			stringBuilder.append(string.charAt(random.nextInt(string.length())));
		return stringBuilder.toString();
	}

	// 从SharedPreferences中获取关键日志文本
	public static String getLogText(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("log_text", "");
	}

	// 获取内嵌与AndroidManifest.xml中的<meta-data>标签数据
	public static String getMetaValue(Context context, String metaKey) {
		BaseBundle metaData = null;
		String apiKey = null;
		// Null is also returned when the package is not found, there is no meta-data bundle, or
		// the key is absent.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		}
		catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	// 将以逗号分隔的标签名字符串逐个提取出来，并保存到结果List中
	public static List<String> getTagsList(String originalText) {
		if (originalText == null || originalText.equals("")) {
			return null;
		}
		List<String> tags = new ArrayList<String>();
		int indexOfComma = originalText.indexOf(',');
		String tag;
		// Each pass cuts off the text before the first comma and keeps the rest. Empty pieces are
		// kept, so "a,,b" gives [a, , b] and "a," gives [a, ].
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);
			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}
		tags.add(originalText);
		return tags;
	}

	// 获取程序版本号
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo;
		int versionCode = 0;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays 0 when the package lookup fails.
		return versionCode;
	}

	// 检查一个字符串是否为空
	public static boolean isEmpty(String string) {
		// Also true for the literal text "null" in any letter case, such as "NULL".
		return string == null || string.length() == 0 || string.toLowerCase().equals("null");
	}

	// 将关键日志文本保存到SharedPreferences中
	public static void setLogText(Context context, String log) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("log_text", log);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}
}
