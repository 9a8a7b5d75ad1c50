/*
 * Supplies pager pages from a list of fragments given by the caller: the page count is the list
 * size, and each position returns the fragment at that index.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	
	public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
	
	@Override
	public final int getCount() {
		return fragments.size();
	}
	
	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}
}
