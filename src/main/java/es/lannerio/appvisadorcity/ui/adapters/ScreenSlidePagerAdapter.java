/*
 * Keeps the given list without copying it and builds a new ScreenSlidePageFragment for each
 * position when the pager asks.
 */
package es.lannerio.appvisadorcity.ui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import es.lannerio.appvisadorcity.models.Destacat;
import es.lannerio.appvisadorcity.ui.fragments.ScreenSlidePageFragment;

import java.util.List;

/**
 * Featured slides of the home: one ScreenSlidePageFragment per Destacat.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Destacat> mItems;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, List<Destacat> items) {
        // Only the page on screen reaches RESUMED; the pages kept beside it stop at STARTED, so
        // only the visible slide runs its onResume work.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mItems = items;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return ScreenSlidePageFragment.newInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        // The size is read on each call, so after the list changes the adapter needs
        // notifyDataSetChanged.
        return mItems.size();
    }
}
