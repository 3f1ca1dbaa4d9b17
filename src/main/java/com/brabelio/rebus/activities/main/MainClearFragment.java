/*
 * Builds an opened level's page: getInstance stores the level index in the fragment arguments, and
 * onCreateView reads it back to pick the first picture of that level's row in
 * Constants.LEVEL_IMAGES.
 */
package com.brabelio.rebus.activities.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabelio.rebus.Constants;

/**
 * Page of an open level, showing its first rebus picture.
 */
public class MainClearFragment extends Fragment {
  private static final String KEY_INDEX = "index";

  public static MainClearFragment getInstance(int index) {
    MainClearFragment ret = new MainClearFragment();
    // The index goes in the arguments rather than a field, so it survives when the framework
    // recreates the fragment through its no-argument constructor.
    Bundle args = new Bundle();
    args.putInt(KEY_INDEX, index);
    ret.setArguments(args);
    return ret;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ImageView image = new ImageView(getActivity());
    image.setImageResource(Constants.LEVEL_IMAGES[getArguments().getInt(KEY_INDEX)][0]);
    return image;
  }
}
