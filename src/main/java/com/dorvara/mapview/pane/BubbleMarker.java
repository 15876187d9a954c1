/*
 * Builds a map marker view that stacks an optional bubble view above a marker view in a vertical
 * LinearLayout and places the stack so its bottom-centre sits on a canvas point. It keeps a global
 * position that serves two purposes: it orders the marker in its overlay's TreeSet, and it is
 * converted back to a canvas point on each redraw. Touches on the view feed a GestureDetector,
 * whose listener forwards taps, long presses, show-presses and double taps to callbacks that do
 * nothing unless overridden. A pane must be set before removeBubbleMarker is called, and a bubble
 * view must be set before hideBubble or showBubble.
 */
package com.dorvara.mapview.pane;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * A vertical stack with the bubble above the marker, anchored by its bottom-centre. Ordering
 * follows the global position, then the order of creation, so two markers at the same position
 * still differ.
 */
public class BubbleMarker extends LinearLayout implements IBubbleMarkerCallback,
                                                             View.OnTouchListener,
                                                             Comparable<BubbleMarker>
{
  protected View            marker_;                   // marker
  protected View            bubble_;                   // bubble
  /**
   * False until hideBubble is called; it does not read the bubble view's actual visibility.
   */
  protected boolean         isHidden_;
  /**
   * Becomes true on the first global layout callback, after which getWidth and getHeight are
   * trusted for positioning right away.
   */
  protected boolean         isAddedToLayout = false;
  /**
   * Part of the sort key in compareTo, so it must not change while the marker is stored in a
   * TreeSet.
   */
  protected Pixel.Double    pos_;                      // position in absolute coordinate system
  protected GestureDetector gestr_;        // touch and double-touch detector
  protected BubbleMarkerOverlay pane_;      // pane this marker belongs to
  /**
   * Shared by every instance; each construction takes the next value.
   */
  private static long count_ = 0;
  private final long order_ = count_++;     // creation order, tells markers at one position apart

  /**
   * Forwards each detected gesture to the enclosing marker; the MotionEvent itself is not passed
   * on.
   */
  final class GestureListener extends GestureDetector.SimpleOnGestureListener
  {
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
      BubbleMarker.this.onSingleTapUp();
      // Returning true reports the tap as handled to the detector.
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
      BubbleMarker.this.onLongPress();
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
      BubbleMarker.this.onShowPress();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
      BubbleMarker.this.onDoubleTap();
      return true;
    }
  }

  public BubbleMarker(Context context)
  {
    super(context);
    pos_ = new Pixel.Double(0, 0);
    gestr_ = new GestureDetector(context, new GestureListener());
    setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,  Gravity.CENTER|Gravity.BOTTOM));
    setOrientation(LinearLayout.VERTICAL);
    setOnTouchListener(this);
  }

  public final BubbleMarker setPane(BubbleMarkerOverlay over)
  {
    pane_ = over;
    return this;
  }

  public final boolean isHidden()
  {
    return isHidden_;
  }

  public final BubbleMarker hideBubble()
  {
    bubble_.setVisibility(GONE);
    isHidden_ = true;
    return this;
  }

  public final BubbleMarker showBubble()
  {
    bubble_.setVisibility(VISIBLE);
    isHidden_ = false;
    return this;
  }

  public final void removeBubbleMarker()
  {
    pane_.remove(this);
  }

  /**
   * If a marker view already exists, all children are cleared and re-added so the bubble comes
   * first and sits above the marker; otherwise the bubble is just appended.
   */
  public final BubbleMarker setBubbleView(ViewGroup view)
  {
    bubble_ = view;
    bubble_.setId(1);
    if(marker_ != null)
    {
      removeAllViews();
      addView(bubble_);
      addView(marker_);
    }
    else
    {
      addView(bubble_);
    }
    return this;
  }

  /**
   * Re-adding both views when a bubble exists keeps the order bubble then marker, whichever setter
   * runs first.
   */
  public final BubbleMarker setMarkerView(ViewGroup view)
  {
    marker_ = view;
    marker_.setId(2);
    if(bubble_ != null)
    {
      removeAllViews();
      addView(bubble_);
      addView(marker_);
    }
    else
    {
      addView(marker_);
    }
    return this;
  }

  public final BubbleMarker setGlobalPos(IPoint pos)
  {
    // Coordinates are copied into the existing pos_, so the caller's point is not kept.
    pos_.set(pos.x(), pos.y());
    return this;
  }

  // Until the first layout pass the size is unknown, so positioning is deferred
  public final BubbleMarker setCanvasPos(final IPoint canvasPos)
  {
    if(!isAddedToLayout)
    {
      getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        public void onGlobalLayout()
        {
          isAddedToLayout = true;
          // The listener removes itself so it acts on the first layout pass only.
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
          // Bottom-centre anchor: canvas point (100, 200) with width 40 and height 60 puts the
          // view at x 80, y 140.
          setX((float)canvasPos.x() - getWidth()/2.0F);
          setY((float)canvasPos.y() - getHeight());
        }
      });
    }
    else
    {
      setX((float)canvasPos.x() - getWidth()/2.0F);
      setY((float)canvasPos.y() - getHeight());
    }
    return this;
  }


  public final Pixel.Double getGlobalPos()
  {
    // A copy is returned, so changing it cannot move the marker or disturb its TreeSet order.
    return pos_.clone();
  }

  public final int compareTo(BubbleMarker bubbleMarker)
  {
    int cmp = pos_.compareTo(bubbleMarker.getGlobalPos());
    // The creation-order tie-break returns 0 only when order_ matches, so distinct markers at one
    // position both stay in a TreeSet.
    return cmp != 0 ? cmp : Long.compare(order_, bubbleMarker.order_);
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    gestr_.onTouchEvent(event);
    // Returning true consumes every touch, so views beneath the marker do not receive it.
    return true;
  }

  // default callbacks do nothing; subclasses override them

  public void onSingleTapUp() {}
  
  public void onLongPress() {}
  
  public void onShowPress() {}
  
  public void onDoubleTap() {}

}
