/*
 * A ViewPager whose user swiping stays off until setPagingEnabled(true). While it is off, both
 * touch methods return false, so the pager neither steals touches from its children nor consumes
 * its own. Page changes made from code do not pass through these methods.
 */
package com.lanvizo.solrito.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
  
  /**
   * Defaults to false, so a newly inflated pager ignores swipes.
   */
  public boolean pagingEnabled = false;
  
  public MyViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (this.pagingEnabled) {
      return super.onTouchEvent(event);
    }
    
    return false;
  }
  
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    if (this.pagingEnabled) {
      return super.onInterceptTouchEvent(event);
    }
    
    return false;
  }
  
  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }
}
