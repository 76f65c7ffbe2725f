/*
 * Creates the web fragment up front and the landing fragment only for a page count of 2, so
 * getLandingFragment returns null otherwise.
 */
package com.sybetia.byapps;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** With two pages the landing page is index 0 and the web tab index 1; with one, only the web tab. */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final int pageCount;
    private final MainFragment webFragment = new MainFragment();
    private LandingFragment landingFragment;

    public MainPagerAdapter(FragmentManager fm, int pageCount) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED; the
        // other page stays STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
        if (pageCount == 2) landingFragment = new LandingFragment();
    }

    public MainFragment getWebFragment() {
        return webFragment;
    }

    public LandingFragment getLandingFragment() {
        return landingFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than the landing page's index 0 maps to the web fragment.
        return (pageCount == 2 && position == 0) ? landingFragment : webFragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
