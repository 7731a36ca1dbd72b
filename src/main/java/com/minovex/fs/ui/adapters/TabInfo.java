/*
 * Holds one pager tab, without setters: a key that identifies it, its title, and the fragment
 * class and arguments used to create its fragment.
 */
package com.minovex.fs.ui.adapters;

import android.os.Bundle;

public class TabInfo {

	private String title;
	private Class fragmentClass;
	private Bundle args;
	private String key;

	public TabInfo(String key, String title, Class fragmentClass, Bundle args) {
		this.title = title;
		this.fragmentClass = fragmentClass;
		this.args = args;
		this.key = key;
	}

	public Bundle getArgs() {
		return args;
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}
}
