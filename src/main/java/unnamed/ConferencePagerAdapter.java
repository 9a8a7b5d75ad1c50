/*
 * Backs a pager with fragments owned by a ConferenceFragment: the page count comes from its static
 * getPageCount and each position's fragment from getFragmentAt. FragmentPagerAdapter calls getItem
 * only for positions not yet instantiated.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.telvilix.mhapp.conference.controller.ConferenceFragment;

public final class ConferencePagerAdapter extends FragmentPagerAdapter {

    private ConferenceFragment conferenceFragment;

    public ConferencePagerAdapter(ConferenceFragment conferenceFragment, FragmentManager fm) {
        super(fm);
        this.conferenceFragment = conferenceFragment;
    }

    @Override
    public final int getCount() {
        return ConferenceFragment.getPageCount();
    }

    @Override
    public final Fragment getItem(int position) {
        return conferenceFragment.getFragmentAt(position);
    }
}
