/*
 * Inflates the landing page, sets its logo text to the app name and shows two counters from stored
 * prefs as badges. The binding exists only between onCreateView and onDestroyView, so
 * refreshBadges can be called from outside at any time and does nothing while the view is gone.
 */
package com.sybetia.byapps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybetia.byapps.binding.FragmentLandingBinding;

/** The landing page before the web tab (server setting app_landing=Y), with the navigation badges. */
public class LandingFragment extends Fragment {

    private FragmentLandingBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLandingBinding.inflate(inflater, container, false);
        binding.logoTxt.setText(getString(R.string.app_name));
        refreshBadges();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /** Left: news and coupon badges; right: push and app-talk message badges. */
    public void refreshBadges() {
        if (binding == null) return;
        // Missing prefs count as 0. For example, 2 news and 1 coupon show "3", while a total of 0
        // hides the badge.
        showBadge(binding.naviLeftBadge, PrefUtil.getIntPref(getContext(), "badge_news", 0) + PrefUtil.getIntPref(getContext(), "badge_coupon", 0));
        showBadge(binding.naviRightBadge, PrefUtil.getIntPref(getContext(), "badge_push", 0) + PrefUtil.getIntPref(getContext(), "badge_push_app", 0));
    }

    private void showBadge(TextView badge, int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
