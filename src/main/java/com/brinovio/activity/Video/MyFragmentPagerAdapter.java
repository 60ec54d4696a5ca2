/*
 * FragmentPagerAdapter backed by the given list, held by reference. getItem and getCount read the
 * list on each call, so a pager position maps straight to a list index.
 */
package com.brinovio.activity.Video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int i) {
		return fragmentList.get(i);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
