/*
 * Fragment for the pager's final page, showing only a fixed placeholder picture; it takes no
 * arguments and keeps no state, so every page getInstance returns is the same as any other.
 */
package com.brabelio.rebus.activities.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabelio.rebus.R;

/**
 * The last page: a placeholder ad picture.
 */
public class MainAdFragment extends Fragment {

  public static MainAdFragment getInstance() {
    return new MainAdFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ImageView image = new ImageView(getActivity());
    image.setImageResource(R.drawable.ad_placeholder);
    return image;
  }
}
