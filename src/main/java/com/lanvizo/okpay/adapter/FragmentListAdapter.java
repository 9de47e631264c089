/*
 * Pager adapter over a fixed list of fragments, extending f0_2. getItem and getCount read the list
 * directly. instantiateItem and destroyItem each also build a new a_2 from the stored
 * FragmentManager. They call k or j with the fragment, then call g.
 */
package com.lanvizo.okpay.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.f0_2;

import java.util.List;

public class FragmentListAdapter extends f0_2 {
    private List<Fragment> fragments;
  private FragmentManager fragmentManager;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The fragment is looked up by position in the list, not taken from the object argument,
        // and the superclass's destroyItem is not called.
        final Fragment item = fragments.get(position);
        
            final FragmentManager fm = fragmentManager;
      
            final androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
        {
            ft.j(item);
        }
        ft.g();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final Object obj = super.instantiateItem(container, position);
    final
                Fragment fragment = (Fragment)obj;
        {
            final FragmentManager fm = fragmentManager;
            final androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
        {
            ft.k(fragment);
        }
        ft.g();
        }
        // The fragment produced by the superclass is returned as the page key.
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }


}
