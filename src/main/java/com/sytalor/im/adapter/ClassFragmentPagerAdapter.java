/*
 * Pages through a list of classes, giving each class a ClassInfoFragment built from its class id,
 * under the host fragment's child fragment manager. Titles come from each class's display name,
 * and every page uses the same indicator icon. Replacing the list through updateClasses makes the
 * pager lay out every page again. The fragment the pager last made primary is kept for callers.
 */
package com.sytalor.im.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.sytalor.im.R;
import com.sytalor.im.classes.ClassInfoFragment;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.pageindicator.IndicatorIconProvider;

import java.util.ArrayList;

public class ClassFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements IndicatorIconProvider {

    private ArrayList<IMClass> classes;
   
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment currentFragment;

    public ClassFragmentPagerAdapter(Fragment fragment, ArrayList<IMClass> classes) {
        super(fragment.getChildFragmentManager());
        this.classes = classes;
    }

    /**
     * Swaps in the caller's list reference without copying it; a null list yields zero pages.
     */
    public void updateClasses(ArrayList<IMClass> classes){
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return classes.get(position).getDisplayName();
    }
    /**
     * Reporting POSITION_NONE for every object makes the pager treat all pages as moved after
     * notifyDataSetChanged. A reordered or shortened class list is therefore placed again rather
     * than kept at stale positions.
     */
    @Override
    public int getItemPosition(Object object) {
    	  return POSITION_NONE;
    }
    @Override
    public long getItemId(int position) {
        // Fragments are cached by this id, so it follows the class rather than the position.
        return String.valueOf(classes.get(position).getClassId()).hashCode();
    }
    @Override
    public int getCount() {
        return classes == null ? 0 : classes.size();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The pager calls this with the page it is showing, so getCurrentFragment reflects the visible
     * class page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment)
            currentFragment = fragment;
    }
    

    @Override
    public Fragment getItem(int position) {
        return ClassInfoFragment.newInstance(classes.get(position).getClassId());
    }


    @Override
    public int getIconResId(int index) {
        return R.drawable.viewpager_indicator;
    }
}
