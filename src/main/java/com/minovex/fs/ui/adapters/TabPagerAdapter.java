/*
 * Serves fragments for a list of TabInfo pages, creating each one from its class name and
 * arguments. Item ids come from page keys, and every item reports POSITION_NONE, so each
 * notifyDataSetChanged makes the pager re-query all pages.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<TabInfo> pages = new ArrayList<>();
	private final WeakReference<Context> contextRef;

	public TabPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		contextRef = new WeakReference<>(context);
	}

	public String getPageKey(int position) {
		// Positions wrap around the page count, e.g. 3 pages and position 4 give page 1; an empty
		// list makes the modulo throw.
		TabInfo tab = pages.get(position % pages.size());
		return tab != null ? tab.getKey() : "na";
	}

	public ArrayList<TabInfo> getPages() {
		// Returns the live list, not a copy.
		return pages;
	}

	public void setPages(ArrayList<TabInfo> pages) {
		this.pages = pages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final TabInfo tabInfo = pages.get(position % pages.size());
		return tabInfo.getTitle();
	}

	@Override
	public Fragment getItem(int position) {
		final TabInfo tabInfo = pages.get(position % pages.size());
		return Fragment.instantiate(contextRef.get(), tabInfo.getFragmentClass().getName(), tabInfo.getArgs());
	}

	@Override
	public long getItemId(final int position) {
		return getPageKey(position).hashCode();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void insertPage(int index, TabInfo info) {
		// The index is clamped to 0..count, e.g. index 7 with 3 pages inserts at the end.
		if (index > getCount()) {
			index = getCount();
		}

		if (index < 0) {
			index = 0;
		}

		pages.add(index, info);
		notifyDataSetChanged();
	}

	public void addPage(TabInfo info) {
		insertPage(getCount(), info);
	}
}
