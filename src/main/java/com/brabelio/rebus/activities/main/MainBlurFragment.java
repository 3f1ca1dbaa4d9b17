/*
 * Shows one level page: the blur image chosen by the index given to getInstance, under an overlay
 * that reacts to taps. On the last page, once 186 rebuses are solved or OPEN_LEVELS is owned, a
 * tap opens the review flow. Otherwise a tap either unlocks the level, when no rebuses are left,
 * or shows a lock overlay with the remaining count. In that second case the overlay becomes a buy
 * button for three seconds, after which it fades and the first listener is reinstalled. mLevel and
 * mIsFake are set in onCreateView and read by the tap listeners.
 */
package com.brabelio.rebus.activities.main;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelio.rebus.BaseActivity;
import com.brabelio.rebus.Constants;
import com.brabelio.rebus.R;
import com.brabelio.rebus.activities.fragmented.MainActivity_Fragmented;
import com.brabelio.rebus.prefs.Prefs;
import com.brabelio.rebus.prefs.Store;
import com.brabelio.rebus.utils.ScaledDrawable;
import com.brabelio.rebus.utils.SoundUtils;
import com.brabelio.rebus.utils.Utils;

public class MainBlurFragment extends Fragment {
  /**
   * Argument key under which getInstance stores the page index.
   */
  private static final String KEY_INDEX = "index";
  Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Page index, also passed to rebusesLeftToSolve and levelIndex when a tap checks whether the
   * level can open.
   */
  private int mLevel;
  /**
   * True only on the last page once everything is open; taps then go to the review flow instead of
   * the lock and purchase steps.
   */
  private boolean mIsFake = false;

  public static MainBlurFragment getInstance(int index) {
    MainBlurFragment ret = new MainBlurFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_INDEX, index);
    ret.setArguments(args);
    return ret;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    ViewGroup rootView = (ViewGroup) inflater.inflate(
        R.layout.fragment_level_blur, container, false);

    // The index is read from the arguments, so the fragment must be built through getInstance.
    int index = getArguments().getInt(KEY_INDEX);
    mLevel = index;
    
    // last page becomes a "write a review" overlay once everything is open
    if (index == Constants.LEVEL_BLUR_IMAGES.length - 1
        && (Prefs.getInstance(getActivity()).getSolvedRebuses() >= 186
        || Store.getInstance(getActivity()).getBoolean(Store.OPEN_LEVELS))) {
      mIsFake = true;
      ImageView overlay = (ImageView) rootView
          .findViewById(R.id.imageOverlay);
      overlay.setImageResource(R.drawable.overlay_write_review);
      overlay.setVisibility(View.VISIBLE);
    }

    // On tablets the level image is wrapped in a 1.5 ScaledDrawable, and both the overlay image
    // and the count text are scaled by 1.5.
    if (Utils.isTablet(getActivity())) {
      Drawable drawable = getActivity().getResources().getDrawable(
          Constants.LEVEL_BLUR_IMAGES[index]);
      ScaledDrawable scaledDrawable = new ScaledDrawable(drawable, 1.5f);
      ((ImageView) rootView.findViewById(R.id.imageLevel)).setImageDrawable(scaledDrawable);
      View overlay = rootView.findViewById(R.id.imageOverlay);
      overlay.setScaleX(1.5f);
      overlay.setScaleY(1.5f);
      View view = rootView.findViewById(R.id.textOverlay);
      view.setScaleX(1.5f);
      view.setScaleY(1.5f);
      
    } else {
      ((ImageView) rootView.findViewById(R.id.imageLevel))
          .setImageResource(Constants.LEVEL_BLUR_IMAGES[index]);
    }

    initOverlayClickListener(rootView);
    
    return rootView;
  }

  private void initOverlayClickListener(View rootView) {
    if (rootView != null) {
      rootView.findViewById(R.id.imageOverlay).setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
              SoundUtils.getInstance(getActivity()).play(3);
              
              // In review mode the tap ends here, so the lock overlay, the count and the purchase
              // listener below never apply to that page.
              if (mIsFake) {
                Store.getInstance(getActivity()).doReview(getActivity());
                return;
              }
              
              // mIsFake is always false at this point, so this always shows overlay_lock.
              showOverlay(mIsFake ? R.drawable.overlay_write_review : R.drawable.overlay_lock);
              
              if (!mIsFake) {
                // A count of zero marks the level unlocked in Prefs and asks the host to
                // updateAdapter. It returns before the buy listener and timer are installed.
                int count = Utils.rebusesLeftToSolve(getActivity(), mLevel);
                if (count == 0) {
                  Prefs.getInstance(getActivity()).setBoolean(
                      Prefs.LEVEL_UNLOCKED,
                      Utils.levelIndex(mLevel), true);
                  ((MainActivity_Fragmented)getActivity()).updateAdapter();
                  return;
                } else {
                  // The view may already be gone, and the count text lives inside it.
                  if (getView() == null) {
                    return;
                  }
                  TextView text = (TextView) getView()
                      .findViewById(R.id.textOverlay);
                  SpannableStringBuilder str = new SpannableStringBuilder();
                  // The count is zero-padded to two digits. For example, 7 becomes "07" (two
                  // characters, 96 dp), and 123 stays "123" (three characters, 64 dp).
                  str.append(String.format("%02d", count));
                  if (str.length() > 2) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 64.0f);
                  } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 96.0f);
                  }
                  text.setText(str);
                  text.setVisibility(View.VISIBLE);
                  Animation anim = new AlphaAnimation(0, 1);
                  anim.setDuration(200);
                  // fillAfter keeps the text fully shown until the reverse fade in the delayed
                  // runnable.
                  anim.setFillAfter(true);
                  text.startAnimation(anim);
                }
              }
  
              // on buy:
              v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  // Installed in place of the first listener, so a second tap within the 3 seconds
                  // starts the open-levels purchase instead of repeating the lock step.
                  SoundUtils.getInstance(getActivity()).play(3);
                  Store.getInstance(getActivity()).triggerPurchase(
                      (BaseActivity) getActivity(),
                      "com.brabelio.rebusplus.openlevels");

                }
              });

              // After 3000 ms the overlay and count fade out, and initOverlayClickListener puts
              // back the first listener, so the next tap starts over with a fresh count.
              v.postDelayed(new Runnable() {
                @Override
                public void run() {
                  hideOverlay();
                  // The view may be destroyed while the 3 seconds run; the fades and the listener
                  // reset are skipped then.
                  if (getView() != null) {
                    if (!mIsFake) {
                      TextView text = (TextView) getView()
                          .findViewById(R.id.textOverlay);
                      Animation anim = new AlphaAnimation(1, 0);
                      anim.setDuration(200);
                      anim.setFillAfter(true);
                      text.startAnimation(anim);
                    }
                    
                    initOverlayClickListener(getView());
                    
                  }
                }
              }, 3000);

            }
          });
    }
  }


  /**
   * Swaps the overlay image and fades it in over 200 ms. fillAfter keeps it opaque until
   * hideOverlay plays the reverse fade. Without a view it does nothing.
   */
  public void showOverlay(int res) {
    if (getView() != null) {
      ImageView overlay = (ImageView) getView()
          .findViewById(R.id.imageOverlay);
      overlay.setImageResource(res);
      Animation anim = new AlphaAnimation(0, 1);
      anim.setDuration(200);
      anim.setFillAfter(true);
      overlay.startAnimation(anim);
    }
  }

  public void hideOverlay() {
    if (getView() != null) {
      ImageView overlay = (ImageView) getView()
          .findViewById(R.id.imageOverlay);
      Animation anim = new AlphaAnimation(1, 0);
      anim.setDuration(200);
      anim.setFillAfter(true);
      overlay.startAnimation(anim);
    }
  }
  
  /**
   * Returns null when the fragment has no view.
   */
  public View getOverlay() {
    return getView() == null ? null : getView().findViewById(R.id.imageOverlay); 
  }

}
