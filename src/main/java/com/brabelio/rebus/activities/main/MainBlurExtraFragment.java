/*
 * Shows a page of three looping animated images, taken from LEVEL_BLUR_IMAGES entries 31 to 33,
 * under an overlay that starts a purchase when tapped. On resume it checks the EXTRAPACK flag in
 * Store and registers a receiver for ACTION_SOMETHING_PURCHASED, so the same check runs again when
 * a purchase broadcast arrives. On pause it unregisters that receiver. Once the flag is set, two
 * images fly off to the right and, three seconds later, the host MainActivity_Fragmented is asked
 * to updateAdapter. The handler and the receiver are fields shared by the lifecycle callbacks and
 * processPurchase.
 */
package com.brabelio.rebus.activities.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brabelio.rebus.BaseActivity;
import com.brabelio.rebus.Constants;
import com.brabelio.rebus.R;
import com.brabelio.rebus.activities.fragmented.MainActivity_Fragmented;
import com.brabelio.rebus.prefs.Store;
import com.brabelio.rebus.utils.ScaledDrawable;
import com.brabelio.rebus.utils.SoundUtils;
import com.brabelio.rebus.utils.Utils;

public class MainBlurExtraFragment extends Fragment {
  /**
   * Bound to the main looper, so the delayed updateAdapter call in processPurchase runs on the UI
   * thread.
   */
  Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Attaches an empty arguments bundle, because this page takes no parameters.
   */
  public static MainBlurExtraFragment getInstance() {
    MainBlurExtraFragment ret = new MainBlurExtraFragment();
    Bundle args = new Bundle();
    ret.setArguments(args);
    return ret;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    ViewGroup rootView = (ViewGroup) inflater.inflate(
        R.layout.fragment_level_blur_extra, container, false);

    initOverlayClickListener(rootView);
    
    // Each view gets its own animator resource and one blur image (indices 31, 32 and 33), so
    // LEVEL_BLUR_IMAGES needs at least 34 entries.
    setAnimation(rootView, R.id.imageLevel1, R.anim.extra_level_1, Constants.LEVEL_BLUR_IMAGES[31]);
    setAnimation(rootView, R.id.imageLevel2, R.anim.extra_level_2, Constants.LEVEL_BLUR_IMAGES[32]);
    setAnimation(rootView, R.id.imageLevel3, R.anim.extra_level_3, Constants.LEVEL_BLUR_IMAGES[33]);

    // The overlay is enlarged by 1.5 on tablets, the same factor setAnimation applies to the
    // images' drawables.
    if (Utils.isTablet(getActivity())) {
      View overlay = rootView.findViewById(R.id.imageOverlay);
      overlay.setScaleX(1.5f);
      overlay.setScaleY(1.5f);
    }

    return rootView;
  }

  private void initOverlayClickListener(View rootView) {
    rootView.findViewById(R.id.imageOverlay).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Plays sound 3, then hands off to Store with an empty product string; the cast means the
        // host must be a BaseActivity.
        SoundUtils.getInstance(getActivity()).play(3);
        Store.getInstance(getActivity()).triggerPurchase((BaseActivity)getActivity(), "");
      }
    });
  }
  
  /**
   * Returns without effect unless EXTRAPACK is true and the view exists, so calling it from
   * onResume before any purchase is harmless.
   */
  private void processPurchase() {
    if (Store.getInstance(getActivity()).getBoolean(Store.EXTRAPACK)) {
      View rootView = getView();
      if (rootView != null) {
        View image1 = rootView.findViewById(R.id.imageLevel1);
        View image2 = rootView.findViewById(R.id.imageLevel2);
        View image3 = rootView.findViewById(R.id.imageLevel3);
        
        image1.clearAnimation();
        image2.clearAnimation();
        image3.clearAnimation();
        
        // image3 flies right over 1000 ms, then image2 starts after a 1000 ms offset, so both are
        // done at 2000 ms; image1 gets no fly animation.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_right);
        anim.setDuration(1000);
        image3.startAnimation(anim);
        
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_right);
        anim.setDuration(1000);
        anim.setStartOffset(1000);
        image2.startAnimation(anim);
        
        // The 3000 ms delay leaves room for both 2000 ms of fly animations to finish before the
        // host rebuilds its pages.
        mHandler.postDelayed(new Runnable() {
          
          @Override
          public void run() {
            ((MainActivity_Fragmented)getActivity()).updateAdapter();
          }
        }, 3000);
      }
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // The check runs before registering, so a purchase that completed while the page was paused is
    // still picked up.
    processPurchase();
    getActivity().registerReceiver(mPurchaseHandler , new IntentFilter(Store.ACTION_SOMETHING_PURCHASED));
  }
  
  @Override
  public void onPause() {
    super.onPause();    
    // unregisterReceiver throws IllegalArgumentException if the receiver is not registered; any
    // such exception is swallowed here.
    try {
      getActivity().unregisterReceiver(mPurchaseHandler);
    } catch (Exception e) { }
  }
  
  /**
   * A single receiver instance per fragment, so the object registered in onResume is the same one
   * unregistered in onPause.
   */
  BroadcastReceiver mPurchaseHandler = new BroadcastReceiver() {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      processPurchase();
    }
  };
  
  /**
   * Inflates an AnimatorSet from animId, targets it at the ImageView and sets the image, wrapped
   * in a 1.5 ScaledDrawable on tablets; the end listener restarts the same set while getView is
   * non-null.
   */
  private void setAnimation(View view, int viewId, int animId, int imageId) {
    final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), animId);
    ImageView iv = ((ImageView)view.findViewById(viewId));
    if (Utils.isTablet(getActivity())) {
      Drawable drawable = getActivity().getResources().getDrawable(imageId);
      ScaledDrawable scaledDrawable = new ScaledDrawable(drawable, 1.5f);
      iv.setImageDrawable(scaledDrawable);
    } else {
      iv.setImageResource(imageId);
    }
    set.setTarget(iv);  
    set.addListener(new Animator.AnimatorListener() {
      
      @Override
      public void onAnimationStart(Animator animation) {
      }
      
      @Override
      public void onAnimationRepeat(Animator animation) {
      }
      
      @Override
      public void onAnimationEnd(Animator animation) {
        // loop the animation while the view is alive
        if (getView() != null) {
          set.start();
        }
      }
      
      @Override
      public void onAnimationCancel(Animator animation) {
      }
    });
    set.start();
    
  }
}
