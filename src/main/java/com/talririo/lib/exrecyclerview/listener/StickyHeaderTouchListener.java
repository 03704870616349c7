/*
 * Turns single taps inside the pinned header's rectangle into header click callbacks on a
 * RecyclerView. Every intercepted event goes to a GestureDetector, whose SingleTapDetector tests
 * the tap point against decoration.getHeaderRect(). On a hit it calls the listener and returns
 * true, so onInterceptTouchEvent claims that event and the rows underneath do not receive it.
 */
package com.talririo.lib.exrecyclerview.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.lib.exrecyclerview.decoration.StickyHeaderDecoration;

//头部固定的监听器
public class StickyHeaderTouchListener implements RecyclerView.OnItemTouchListener {

  private StickyHeaderDecoration decoration;
  private GestureDetector gestureDetector;
  private OnHeaderClickListener listener;

  private RecyclerView rView;

  public StickyHeaderTouchListener(RecyclerView rv, StickyHeaderDecoration decoration,
                                   OnHeaderClickListener listener) {
    this.gestureDetector = new GestureDetector(rv.getContext(), new SingleTapDetector());
    this.decoration = decoration;
    this.rView = rv;
    this.listener = listener;
  }

  public void setOnHeaderClickListener(OnHeaderClickListener listener){
    this.listener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    // With no listener the detector is never fed, so taps pass straight through to the list rows.
    return listener != null && gestureDetector.onTouchEvent(e);
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      Rect rect = decoration.getHeaderRect();
      // A null rect means no header is drawn, so the tap misses; the coordinates are truncated to
      // int before both the test and the callback.
      if (rect != null && rect.contains((int)e.getX(), (int)e.getY())) {
        listener.onClick((int)e.getX(), (int)e.getY());
        return true;
      }
      return false;
    }
  }

  public interface OnHeaderClickListener {
    void onClick(int x, int y);
  }
}
