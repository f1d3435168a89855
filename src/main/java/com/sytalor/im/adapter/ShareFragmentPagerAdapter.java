/*
 * Pages through classes for sharing, giving each class a ContactsFragment built from the class,
 * the enabled flag and the item being shared, under the host fragment's child fragment manager.
 * Titles are class display names and every page uses one indicator icon. Fragments built by
 * getItem are remembered by position so that getFragment can return them.
 */
package com.sytalor.im.adapter;

import android.support.v4.app.Fragment;

import com.sytalor.im.R;
import com.sytalor.im.classes.ContactsFragment;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.pageindicator.IndicatorIconProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements IndicatorIconProvider {

    private ArrayList<IMClass> classes;
    private boolean enabled;
    private ShareItem shareItem;
    /**
     * Filled only by getItem, so getFragment returns null for any position that getItem has not
     * built in this adapter instance.
     */
    private HashMap<Integer, ContactsFragment> fragments=new HashMap<Integer, ContactsFragment>(2);

    public ShareFragmentPagerAdapter(Fragment fragment, ArrayList<IMClass> classes,boolean enabled,ShareItem shareItem) {
        super(fragment.getChildFragmentManager());
        this.classes = classes;
        this.enabled=enabled;
        this.shareItem=shareItem;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return classes.get(position).getDisplayName();
    }
    @Override
    public int getItemPosition(Object object) {
    	  // Reporting POSITION_NONE for every object makes the pager place all pages again after
    	  // notifyDataSetChanged rather than trusting old positions.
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
    

    @Override
    public Fragment getItem(int position) {
    	ContactsFragment contactsFragment=ContactsFragment.newInstance(classes.get(position),enabled,shareItem);
    	// A later call for the same position replaces the earlier entry.
    	fragments.put(position, contactsFragment);
        return contactsFragment;
    }


    @Override
    public int getIconResId(int index) {
        return R.drawable.viewpager_indicator;
    }
    
   public ContactsFragment getFragment(int position){
	   return fragments.get(position);
   }
}
