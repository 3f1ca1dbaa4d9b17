package com.brabelio.rebus.activities.fragmented;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brabelio.rebus.BaseActivity;
import com.brabelio.rebus.R;
import com.brabelio.rebus.activities.main.MainPageAdapter;

/** The main screen: the coin toolbar over the pager of level pages. */
public class MainActivity_Fragmented extends BaseActivity {
  private ViewPager mPager;
  private MainPageAdapter mAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mPager = (ViewPager) findViewById(R.id.pager);
    mAdapter = new MainPageAdapter(getFragmentManager(), this);
    mPager.setAdapter(mAdapter);
  }

  /** Rebuilds every page from the current flags and keeps the current page. */
  public void updateAdapter() {
    int current = mPager.getCurrentItem();
    mAdapter.refresh();
    mPager.setAdapter(mAdapter);
    mPager.setCurrentItem(current, false);
  }
}
