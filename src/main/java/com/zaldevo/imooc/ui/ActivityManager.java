/*
 * Tracks live activities through lifecycle callbacks that are registered when the singleton is
 * first requested. An activity created before then is added only when it next starts or resumes.
 * killAll finishes each tracked activity that is not already finishing and then empties the set.
 */
package com.zaldevo.imooc.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记录应用里还活着的界面，退出登录时一起关掉。创建实例时开始跟踪，此后创建、启动或回到前台的界面都记下，销毁的去掉
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

	private static ActivityManager instance;
	/**
	 * The set ignores the repeated adds from created, started and resumed, and it keeps the order
	 * in which activities were first added.
	 */
	private Set<Activity> activities = new LinkedHashSet<Activity>();

	private ActivityManager() {
		MoocApplication.getInstance().registerActivityLifecycleCallbacks(this);
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 关掉所有记下的界面
	 */
	public void killAll() {
		// The loop runs over a copy, so a removal by onActivityDestroyed cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		activities.add(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activities.add(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}
}
