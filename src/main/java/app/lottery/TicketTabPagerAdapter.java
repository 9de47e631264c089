/*
 * Supplies three ticket list tabs to a pager, each an ObtainListFragment created with its own code
 * and titled from a string resource. getItem builds each page's fragment once and keeps it in a
 * field. instantiateItem and destroyItem keep a SparseArray of the fragments currently attached,
 * keyed by position. The tab count comes from the length of tabTitleIds, which must match the
 * three cases in getItem.
 */
package app.lottery;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanvizo.solrito.R;

import app.auth.ObtainListFragment;

/**
 * <pre>
 *  頁籤Adapter
 * </pre>
 */
public final class TicketTabPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    // 此sparse array是用來保存fragment的引用
    public SparseArray<Fragment> fragments = new SparseArray<>();

    /**
     * Each is cached by getItem for its tab; once set, the same instance is returned for that
     * position.
     */
    public ObtainListFragment notObtainedFragment = null;
    public ObtainListFragment obtainedFragment = null;
    public ObtainListFragment expiredFragment = null;

    // 頁籤標題
    public int[] tabTitleIds = new int[]{
            R.string.tab_not_obtain, R.string.tab_obtained, R.string.tab_is_expired};

    public TicketTabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tabTitleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (notObtainedFragment == null) {
                    // 未領取的票劵
                    notObtainedFragment = ObtainListFragment.newInstance("T1");
                }
                return notObtainedFragment;
            case 1:
                if (obtainedFragment == null) {
                    // 已領取的票劵
                    obtainedFragment = ObtainListFragment.newInstance("T2");
                }
                return obtainedFragment;
            case 2:
                if (expiredFragment == null) {
                    // 失效的票劵
                    expiredFragment = ObtainListFragment.newInstance("T3");
                }
                return expiredFragment;
        }
        // A position outside 0 to 2 gets null.
        return null;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass can return a fragment it already holds or has restored without calling
        // getItem, so the map records whatever it returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // 把相應的碎片保存起來
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 同步移除fragment的引用
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes tabTitleIds directly, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return context.getString(tabTitleIds[position]);
    }

}
