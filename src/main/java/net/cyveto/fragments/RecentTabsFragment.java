/*
 * Shows the recent-posts screen as a ViewPager filled by RecentPagerAdapter with a
 * SlidingTabLayout strip above it, after setting the WallActivity's app bar, selected menu item
 * and title.
 */
package net.cyveto.fragments;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import net.cyveto.Arabicrap.R;
import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.RecentPagerAdapter;
import net.cyveto.widgets.SlidingTabLayout;

public class RecentTabsFragment extends Fragment {

    ViewPager viewPager;
    SlidingTabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView;
        mainView = inflater.inflate(R.layout.fragment_recent, container, false);

        ((WallActivity)getActivity()).setAppBarExpanded(false);
        ((WallActivity)getActivity()).checkMenuItem(3);
        ((WallActivity)getActivity())
                .setWallTitle(getString(R.string.recent_posts_appbar_title));

        viewPager = (ViewPager) mainView.findViewById(R.id.recentPostPager);

        // getChildFragmentManager exists on this framework Fragment only from API 17, so on older
        // versions the pager gets no adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setAdapter(new RecentPagerAdapter(getChildFragmentManager(), getActivity()));
        }

        // Give the SlidingTabLayout the ViewPager.
        tabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tabs);
        tabLayout.setSelectedIndicatorColors(getActivity().getResources()
                .getColor(R.color.backgroundTextColor));
        tabLayout.setDistributeEvenly(true);
        // The tab strip follows the pager given here, which has no adapter below API 17.
        tabLayout.setViewPager(viewPager);

        return mainView;
    }
}
