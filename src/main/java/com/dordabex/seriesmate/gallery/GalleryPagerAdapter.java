package com.dordabex.seriesmate.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.d;
import androidx.fragment.app.m_2;
import androidx.fragment.app.s;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a ViewPager that contains full screen images
 */
public class GalleryPagerAdapter extends s {
    private List<GalleryItem> items = new ArrayList<>();
    private int page;
    
    public GalleryPagerAdapter(m_2 fm, d activity,
            List<GalleryItem> items, int page) {
        super(fm);
        // Stored by reference, so items the activity appends later show up after the adapter is
        // refreshed.
        this.items = items;
        this.page = page;
    }
    
    @Override
    public int c() {
        return items.size();
    }
    
    @Override
    public Fragment q(int position) {
        return GalleryPageFragment.newInstance(items.get(position), 
                position, page);
    }
    
    @Override
    public int d(Object item) {
        // POSITION_NONE: pages are recreated whenever the data changes
        return -2;
    }
}
