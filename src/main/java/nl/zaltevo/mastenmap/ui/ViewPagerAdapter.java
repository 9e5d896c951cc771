/*
 * Pager adapter that keeps, for each page, only a fragment class name and its argument Bundle,
 * appended in order by add. FragmentStatePagerAdapter calls getItem to build a fragment from that
 * pair when a page is needed. getFragment returns the fragment already created for a position, or
 * has one built.
 */
package nl.zaltevo.mastenmap.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    
    private List<Holder> holderList = new ArrayList<Holder>();
    private FragmentActivity fragmentActivity;
    
    public ViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
        this.fragmentActivity = fragmentActivity;
    }

    public void clear(){
        holderList.clear();
        notifyDataSetChanged();
    }
    
    public void add(Class<? extends Fragment> className, Bundle params){
        Holder holder = new Holder();
        holder.className = className.getName();
        holder.params = params;
        // Inserting at the current size appends, so pages appear in the order add is called.
        int position = holderList.size();
        holderList.add(position, holder);
        notifyDataSetChanged();
    }
    
    public Fragment getFragment(ViewPager viewPager, int position) {
        return (Fragment)instantiateItem(viewPager, position);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount, or the list lookup throws.
        Holder currentHolder = holderList.get(position);
        return Fragment.instantiate(fragmentActivity, currentHolder.className, currentHolder.params);
    }
 
    @Override
    public int getCount() {
        return holderList.size();
    }

    private class Holder {
        String className;
        Bundle params;
    }
}
