/*
 * Abstract base for models filled from org.json objects. Subclasses implement
 * setJsonData(JSONObject) and use the two getters, which return false or "" for missing, null or
 * unconvertible keys instead of throwing. toString lists the subclass's own fields through
 * AppUtils.classReflect and returns "error" if reflection fails.
 */
package com.wellavan.dhcloud.utils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel implements Serializable{

	// 获取json的boolean类型
	public boolean getBooleanValue(JSONObject jsonObject, String key) {
		if (!jsonObject.isNull(key)) {
			try {
				return jsonObject.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	// 获取json的字符类型
	public String getStringValue(JSONObject jsonObject, String key) {
		if (!jsonObject.isNull(key)) {
			try {
				return jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	//接口用直接用jsonObject类型
	public abstract Boolean setJsonData(JSONObject json);
	//也可以直接用字符串类型
	public Boolean setJsonData(String json)
	{
		// The default does nothing and returns null, not false.
		return null;
	}
	
    @Override
    public String toString() {
        try {
			return AppUtils.classReflect(this);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "error";
    }
}
