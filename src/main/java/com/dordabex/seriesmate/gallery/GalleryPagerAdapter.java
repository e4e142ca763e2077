/*
 * Supplies one GalleryPageFragment for each item in a shared image list to the gallery pager,
 * passing each its position and the initial page.
 */
package com.dordabex.seriesmate.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a ViewPager that contains full screen images
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    private List<GalleryItem> items = new ArrayList<>();
    private int page;
    
    public GalleryPagerAdapter(FragmentManager fm, FragmentActivity activity,
            List<GalleryItem> items, int page) {
        super(fm);
        // Keeps the caller's list, so items the activity appends are counted after
        // notifyDataSetChanged.
        this.items = items;
        this.page = page;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Fragment getItem(int position) {
        // Page fragments are built on demand from the item at this position.
        return GalleryPageFragment.newInstance(items.get(position), 
                position, page);
    }
    
    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE: pages are recreated whenever the data changes
        return -2;
    }
}
