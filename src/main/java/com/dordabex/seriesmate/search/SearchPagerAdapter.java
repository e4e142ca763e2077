/*
 * Supplies the five tabs of the search screen. Positions 0 to 3 are the trending, popular,
 * anticipated and recommended show lists, and position 4 is show search; each is a
 * TraktItemsFragment built from a ListSource. Titles come from string resources and are empty when
 * the context is null or the position is out of range.
 */
package com.dordabex.seriesmate.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentActivity context;
	public SearchPagerAdapter(FragmentManager fm, FragmentActivity context) {
		super(fm);
		this.context = context;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (context == null) {
			return "";
		}
		switch (position) {
			case 0:
				return context.getString(R.string.shows_trending);
			case 1:
				return context.getString(R.string.shows_popular);
			case 2:
				return context.getString(R.string.shows_anticipated);
			case 3:
				return context.getString(R.string.shows_recommended);
			case 4:
				return context.getString(R.string.shows_search);
		}
		return "";
	}

    @Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.TRENDING);
			case 1:
				return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.POPULAR);
			case 2:
				return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.ANTICIPATED);
			case 3:
				return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.RECOMMENDED);
			case 4:
				return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.SEARCH_SHOWS);
		}
		// Positions outside 0 to 4 give no fragment; getCount keeps the pager within that range.
		return null;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every fragment as changed makes notifyDataSetChanged destroy and recreate all
		// pages instead of keeping the existing ones.
		return POSITION_NONE;
	}
}
