/*
 * Keeps one shared stack of activities, pushed by addActivity in start order, so other code can
 * look them up, finish them or unwind to one of them. Index 0 is the oldest activity and the top
 * is the newest. The static stack is created together with the lazily built singleton, and most
 * methods read it without a null check, so getAppManager or addActivity must run first. Finishing
 * methods take the activity off the stack as well, except returnToFirst, which only calls finish.
 */
package app.core;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.wellavan.dhcloud.module.login.LoginActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * 
 */
public class AppManager {
	/**
	 * volatile so the double-checked locking in getAppManager publishes a fully built instance to
	 * other threads.
	 */
	private volatile static AppManager instance;
	/**
	 * Activity堆栈
	 */
	private static Stack activityStack;

	/**
	 * 单例模式：获取AppManager实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			synchronized (AppManager.class) {
				if (instance == null) {
					instance = new AppManager();
					activityStack = new Stack<Activity>();
				}
			}
		}
		return instance;
	}

	/**
	 * 私有构造函数
	 */
	private AppManager() {
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 结束所有Activity 并结束应用程序
	 */
	public void appExit(Context context, Boolean isBackground) {
		// Any exception from finishing or from the system service is swallowed, and the finally
		// block still runs.
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
		} catch (Exception e) {

		} finally {
			// 注意，如果您有后台程序运行，请不要支持此句子
			if (!isBackground) {
				System.exit(0);
			}
		}

	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 */
	public Activity currentActivity() {
		try {
			// lastElement throws on an empty stack, which is caught so an empty stack yields null.
			Activity activity = (Activity) activityStack.lastElement();
			return activity;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		// Unlike currentActivity, an empty stack makes this throw NoSuchElementException.
		Activity activity = (Activity) activityStack.lastElement();
		finishActivity(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Entries are only finished inside the loop, so indexes stay valid; the stack is cleared
		// once afterwards.
		int length = activityStack.size();
		for (int i = 0; i < length; i++) {
			if (null != activityStack.get(i)) {
				((Activity) activityStack.get(i)).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 结束所有Activity并跳转到登录页
	 */
	public void finishAlltoLogin() {
		if (activityStack != null && activityStack.size() > 0) {
			AppUtils.clearCache();
			// Login is started from the oldest activity before everything is finished, and only
			// when the stack is non-empty.
			Intent intent = new Intent((Activity) activityStack.get(0), LoginActivity.class);
			((Activity) activityStack.get(0)).startActivity(intent);
			finishAllActivity();
		}
	}

	/**
	 * 使用class获取Activity
	 */
	public Activity getActivity(Class<?> cls) {
		if (null != activityStack) {
			int length = activityStack.size();
			for (int i = 0; i < length; i++) {
				// Exact class comparison, so subclasses do not match; the match nearest the bottom
				// wins.
				if (cls == ((Activity) activityStack.get(i)).getClass()) {
					return (Activity) activityStack.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * 使用class检测是否为第一个Activity
	 */
	public boolean isFirstActivity(Class<?> cls) {
		if (null != activityStack && activityStack.size() > 0) {
			if (cls == ((Activity) activityStack.get(0)).getClass()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 使用class检测Activity是否打开
	 */
	public boolean isOpenActivity(Class<?> cls) {
		if (null != activityStack) {
			int length = activityStack.size();
			for (int i = 0; i < length; i++) {
				if (cls == ((Activity) activityStack.get(i)).getClass()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前Activity的前一个Activity
	 */
	public Activity preActivity() {
		// With 3 entries the index is 1, the one under the top; with 1 entry it is -1 and null is
		// returned.
		int index = activityStack.size() - 2;
		if (index < 0) {
			return null;
		}
		return (Activity) activityStack.get(index);
	}

	/**
	 * 移除堆栈中的一个activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 退到指定class的activity
	 */
	public void returnToActivity(Class<?> cls) {
		// Finishes the top until its class matches; if none matches, the stack ends empty.
		while (activityStack.size() != 0 && ((Activity) activityStack.peek()).getClass() != cls) {
			finishActivity((Activity) activityStack.peek());
		}

	}

	/**
	 * 退到第一个Activity
	 */
	public void returnToFirst() {
		int length = activityStack.size();
		// Starts at 1 to keep the bottom activity; the others stay on the stack.
		for (int i = 1; i < length; i++) {
			if (null != activityStack.get(i)) {
				((Activity) activityStack.get(i)).finish();
			}
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		try {
			for (Iterator iterator = activityStack.iterator(); iterator.hasNext();) {
				Activity activity = (Activity) iterator.next();
				// Every entry of that exact class is removed and finished, not only the first.
				if (activity.getClass().equals(cls)) {
					// 通过迭代器移除，避免遍历中修改堆栈
					iterator.remove();
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
