/*
 * Hosts five video category pages in a ViewPager, with a sliding tab strip linked to it. The pager
 * adapter builds a new child fragment each time getItem is called for a position, and keeps the
 * latest instance in the matching field. Titles come from tabTitles, whose length also sets the
 * page count.
 */
package com.dorlevik.musikonline.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.fragmentChild.BaratFragment;
import com.dorlevik.musikonline.fragmentChild.GameShowFragment;
import com.dorlevik.musikonline.fragmentChild.IndonesiaMusikFragment;
import com.dorlevik.musikonline.fragmentChild.JepangFragment;
import com.dorlevik.musikonline.fragmentChild.KoreaFragment;
import com.dorlevik.musikonline.tablayout.SlidingTabLayout;

public class VideoMusicFragment extends Fragment {
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    VideoPagerAdapter pagerAdapter;
    /**
     * Order must match the cases in getItem: indexes 0 to 4 pair each title with one page. A title
     * past the last case would get a null fragment.
     */
    private final String[] tabTitles = new String[]{
            "Indonesia Musik", "Barat", "Korea", "Jepang", "Game Show"
    };
    /**
     * Each of these fields holds the last instance getItem made for its tab, replaced whenever
     * that page is created again.
     */
    IndonesiaMusikFragment indonesiaFragment;
    BaratFragment baratFragment;
    KoreaFragment koreaFragment;
    JepangFragment jepangFragment;
    GameShowFragment gameShowFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fr_musicvideo, null);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.pager);
        // Pages belong to this fragment's child manager, so they go and come back with it.
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Tabs keep their own widths rather than sharing the strip equally.
        tabLayout.setDistributeEvenly(false);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return VideoMusicFragment.this.getResources().getColor(R.color.white);
            }
        });
        try {
            // Get tracker.
            MusicApplication.getInstance().trackScreen("Video Music");
        } catch (Exception e) {
            MusicApplication.getInstance().trackException(e);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class VideoPagerAdapter extends FragmentStatePagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    indonesiaFragment = new IndonesiaMusikFragment();

                    fragment = indonesiaFragment;
                    break;
                case 1:
                    baratFragment = new BaratFragment();

                    fragment = baratFragment;
                    break;
                case 2:
                    koreaFragment = new KoreaFragment();
                    fragment = koreaFragment;
                    break;
                case 3:
                    jepangFragment = new JepangFragment();
                    fragment = jepangFragment;
                    break;
                case 4:
                    gameShowFragment = new GameShowFragment();

                    fragment = gameShowFragment;
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Returning null leaves the adapter no saved fragment states to restore, so pages come
         * from getItem.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * POSITION_NONE marks every page as gone whenever the adapter's data changes, so the pager
         * rebuilds them all through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }


}
