package app.lottery;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments.
 *
 * Each page is a fragment from the list. When a page is instantiated or destroyed,
 * a fragment transaction for that fragment is also committed on the FragmentManager.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    public FragmentManager fragmentManager;
    public List<Fragment> fragments;

    /**
     * Constructor of the FragmentListPagerAdapter class.
     * @param fragmentManager The current FragmentManager.
     * @param fragments The List of Fragment to set.
     */
    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        // The same manager is kept so this class can run its own transactions beside the base
        // adapter.
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    /**
     * @param i Position index.
     * @return The result of the Fragment in the given position.
     */
    @NonNull
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Returns the Fragment created by the base adapter for this position,
     * after committing a transaction for it on the FragmentManager.
     * @param container The containing ViewGroup
     * @param position The position of the page to be instantiated
     * @return The fragment of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter supplies the fragment first. A separate transaction for that same
        // fragment is then built on the stored manager and run.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        return fragment;
    }

    /**
     * Commits a transaction for the Fragment of the given position on the FragmentManager.
     * @param container The containing ViewGroup
     * @param position The position of the page to be removed
     * @param object The same object that was returned by instantiateItem(View, int).
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is looked up by position in the list, not taken from object. The list must
        // therefore still hold it at that index when the page is removed.
        Fragment fragment = fragments.get(position);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commit();
    }

    /**
     * @return The number of views available in the current Adapter.
     */
    @Override
    public int getCount() {
        // The page count is the live size of the list, so adding fragments needs a pager notify.
        return fragments.size();
    }
}
