/*
 * Supplies the main pager's pages and caches each fragment in mFragments by position. For each
 * position it picks an ad, extra-pack, blurred or clear page, based on the open-levels, extra-pack
 * and solved-count values that refresh reads from Store and Prefs. instantiateItem adds the cached
 * fragment under the tag "fragment:" plus the position. destroyItem removes the fragment and
 * clears its slot, so the next getItem for that position chooses again with the current values.
 * refresh alone does not change fragments that are already cached.
 */
package com.brabelio.rebus.activities.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brabelio.rebus.Constants;
import com.brabelio.rebus.prefs.Prefs;
import com.brabelio.rebus.prefs.Store;
import com.brabelio.rebus.utils.Utils;

public class MainPageAdapter extends PagerAdapter {
  /**
   * Number of regular level pages; the position equal to this count is the extra-pack page.
   */
  private static final int LEVEL_PAGES = Constants.LEVEL_IMAGES.length;
  FragmentManager mFragmentManager;
  Fragment[] mFragments;
  Context mCtx;

  /**
   * Values copied by refresh, read when a fragment is first built for a position.
   */
  boolean mOpenLevels;
  int mSolvedRebuses;
  boolean mExtraPack;

  public MainPageAdapter(FragmentManager fm, Context ctx) {
    mFragmentManager = fm;
    // The array has LEVEL_PAGES + 2 slots, while getCount is fixed at 33. Positions must stay
    // below both.
    mFragments = new Fragment[LEVEL_PAGES + 2];
    // Holds the application context, so the adapter keeps no reference to the activity.
    mCtx = ctx.getApplicationContext();
    refresh();
  }

  public void refresh() {
    mOpenLevels = Store.getInstance(mCtx).getBoolean(Store.OPEN_LEVELS);
    mExtraPack = Store.getInstance(mCtx).getBoolean(Store.EXTRAPACK);
    mSolvedRebuses = Prefs.getInstance(mCtx).getSolvedRebuses();
  }

  /**
   * Position rules, checked in order: getCount minus one (32) is always the ad page; LEVEL_PAGES
   * is the extra-pack slot; positions between them depend on the extra pack; lower positions are
   * level pages. Because the ad check runs first, it wins if LEVEL_PAGES were 32.
   */
  public Fragment getItem(int i) {
    assert i >= 0 && i < mFragments.length;
    if (mFragments[i] == null) {
      if (i == getCount() - 1) {
        mFragments[i] = MainAdFragment.getInstance();
      } else if (i == LEVEL_PAGES) {
        // The extra-pack page until "extrapack" is bought, then the last blur picture, which
        // MainBlurFragment turns into the review page once everything is open.
        mFragments[i] = mExtraPack ? MainBlurFragment.getInstance(Constants.LEVEL_BLUR_IMAGES.length - 1) : MainBlurExtraFragment.getInstance();
      } else if (i >= LEVEL_PAGES) {
        // With the extra pack these pages are clear once 186 rebuses are solved or OPEN_LEVELS is
        // owned; note that OPEN_LEVELS is read live here, not from the copy made by refresh.
        if (mExtraPack) {
          if (mSolvedRebuses >= 186 || Store.getInstance(mCtx).getBoolean(Store.OPEN_LEVELS)) {
            mFragments[i] = MainClearFragment.getInstance(i);
          } else {
            mFragments[i] = MainBlurFragment.getInstance(i);
          }
        }else {
          // Without the extra pack, opened levels show blur image 31 on these positions; otherwise
          // each shows its own index.
          if (mSolvedRebuses >= 186 || mOpenLevels) {
            mFragments[i] = MainBlurFragment.getInstance(31);
          } else {
            mFragments[i] = MainBlurFragment.getInstance(i);
          }
        }
      } else {
        // Level pages are clear when Prefs marks levelIndex(i) as unlocked or open levels were
        // bought; otherwise they are blurred.
        if (Prefs.getInstance(mCtx).getBoolean(Prefs.LEVEL_UNLOCKED,
            Utils.levelIndex(i)) || mOpenLevels) {
          mFragments[i] = MainClearFragment.getInstance(i);
        } else {
          mFragments[i] = MainBlurFragment.getInstance(i);
        }
      }
    }
    return mFragments[i];
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Pages have no titles.
    return null;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = getItem(position);
    FragmentTransaction trans = mFragmentManager.beginTransaction();
    trans.add(container.getId(), fragment, "fragment:" + position);
    // The pager can rebuild pages after the activity state is saved (a purchase finishing while
    // the screen is stopped), so the page is added even then, at the cost of that saved state.
    try {
      trans.commitAllowingStateLoss();
    } catch (Exception e) {
    }

    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    assert position >= 0 && position < mFragments.length;
    FragmentTransaction trans = mFragmentManager.beginTransaction();
    trans.remove(mFragments[position]);
    try {
      trans.commitAllowingStateLoss();
    } catch (Exception e) {

    }
    // Clearing the slot makes the next instantiateItem build a new fragment that reflects the
    // latest refresh.
    mFragments[position] = null;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // A page view matches when it is the root view of the fragment returned by instantiateItem.
    return ((Fragment) object).getView() == view;
  }

  @Override
  public int getCount() {
    // Fixed at 33 pages, whatever the length of mFragments.
    return 33;
  }
  
  /**
   * Returns the cached fragment, or null if the position was never built or has since been
   * destroyed.
   */
  public Fragment getRegisteredFragment(int position) {
    return mFragments[position];
  }

}
