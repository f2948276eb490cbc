/*
 * Supplies a two-page pager of recent-post lists. Each page is a new RecentPostsFragment given its
 * position under the recent argument, titled from the recent_page_title_new string for page 0 and
 * recent_page_title_recent for page 1.
 */
package net.cyveto.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import net.cyveto.Arabicrap.R;
import net.cyveto.fragments.RecentPostsFragment;

public class RecentPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {

    private Context context;

    public RecentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager asks for positions 0 and 1 only.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        switch(position) {
            case 1:
                title = context.getResources().getString(R.string.recent_page_title_recent);
                break;
            case 0:
                title = context.getResources().getString(R.string.recent_page_title_new);
                break;
            default:
                title = "Page " + (position + 1);
                break;
        }

        return title;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position. The
        // recent argument is the only thing that distinguishes the two pages.
        Fragment fragment = new RecentPostsFragment();

        Bundle args = new Bundle();
        args.putInt("recent", position);
        fragment.setArguments(args);

        return fragment;
    }
}
