package io.tarmac.commons.ui;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Keeps live fragments by pager position so callers can reach them. FragmentStatePagerAdapter does
 * not expose them itself.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    // Sparse array to keep track of registered fragments in memory
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Register the fragment when the item is instantiated
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The returned fragment may be one the manager restored, and it is recorded either way.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    // Unregister when the item is destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry means destroyed fragments are never returned or kept in memory here.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Returns the fragment for the position (if instantiated)
    public Fragment getRegisteredFragment(int position) {
        // Returns null for positions not currently instantiated.
        return registeredFragments.get(position);
    }
}
