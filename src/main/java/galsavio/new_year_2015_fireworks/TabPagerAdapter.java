/*
 * Pager adapter backed by two parallel lists, fragments and their tab titles, read by position in
 * getItem and getPageTitle; every add or remove calls notifyDataSetChanged.
 */
package galsavio.new_year_2015_fireworks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	TabPagerAdapter(FragmentManager fm) {
		// The 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
		// visible page is resumed.
		super(fm, 1);
	}

	// page count
	@Override
	public int getCount() {
		return fragments.size();
	}

	// page title
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	// page fragment
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Appending to both lists together keeps title i paired with fragment i.
	 */
	void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
		notifyDataSetChanged();
	}

	void removeFragment(Fragment fragment) {
		try {
			// Removes the first title equal to "DOWNLOAD" and the first matching fragment;
			// List.remove(Object) returns false rather than throwing when nothing matches.
			titles.remove("DOWNLOAD");
			fragments.remove(fragment);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// item position: always "none", so pages are rebuilt on every data change
	@Override
	public int getItemPosition(Object object) {
		return -2;
	}

}
