package com.renvavan.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.renvavan.sdk.api.OsTouch;
import com.renvavan.sdk.api.OsTouchAction;
import com.renvavan.sdk.api.OsTouchInfo;
import com.renvavan.sdk.api.OsTouchPosition;
import com.renvavan.sdk.api.TouchListener;

import java.util.ArrayList;

/**
 * Handle touch events.
 */
public class TouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
{
    /**
     * None means no gesture in progress. InProgress is set after onDown or a double-tap down.
     * Recognized is set after a scroll or fling, and from then on onTouch forwards raw touches.
     */
    private enum GestureRecognitionState
    {
        None,
        InProgress,
        Recognized
    }
    
    private TouchListener mTouchListener;
    
    /**
     * The size stays -1 until setViewSize is called, and positions computed before then are
     * divided by -1. With a 1080x1920 view, a touch at (540, 480) normalizes to (0.5, 0.25).
     */
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    
    private final GestureDetectorCompat mGestureDetector;
    private GestureRecognitionState mMoveRecognitionState = GestureRecognitionState.None;
    
    private float mTapAndMoveStartX;
    private float mTapAndMoveStartY;
    private boolean mTapAndMoving = false;
    
    /**
     * Constructor.
     *
     * @param context the application or activity context
     */
    public TouchHandler(Context context)
    {
        mGestureDetector = new GestureDetectorCompat(context, this);
    }
    
    /**
     * Sets the touch listener to forward touch events onto.
     *
     * @param touchListener the touch listener object
     */
    public void setTouchListener(TouchListener touchListener)
    {
        mTouchListener = touchListener;
    }
    
    /**
     * Updates the view size.
     *
     * @param viewWidth  the width of the view (in pixels)
     * @param viewHeight the height of the view (in pixels)
     */
    public void setViewSize(int viewWidth, int viewHeight)
    {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
    }
    
    /**
     * Returns a normalised position for the touch event (from 0 to 1 for x and y, with 0,0 at top left).
     *
     * @param x the raw x position in pixels
     * @param y the raw y position in pixels
     * @return the normalised position
     */
    private OsTouchPosition getNormalizedTouchPosition(float x, float y)
    {
        return new OsTouchPosition(x / mViewWidth, y / mViewHeight);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean recognized = mGestureDetector.onTouchEvent(event);
        
        // The onTouch method must return true to receive a further touch event.
        if (!recognized && mMoveRecognitionState == GestureRecognitionState.Recognized)
        {
            // Pass along all touch events if the gesture recognizer isn't going to use them.
            ArrayList<OsTouch> touches = new ArrayList<>();
            int dataIndex = event.getActionIndex();
            int dataAction = event.getActionMasked();
            
            MotionEvent.PointerCoords tmpPointerCoords = new MotionEvent.PointerCoords();
            
            for (int i = 0; i < event.getPointerCount(); i++)
            {
                // Only pass raised pointers after the call that raises them. Do not pass raised
                // pointers, even if they are present, before then.
                if (!((dataAction == MotionEvent.ACTION_UP ||
                       dataAction == MotionEvent.ACTION_POINTER_UP ||
                       dataAction == MotionEvent.ACTION_CANCEL) &&
                      dataIndex == i))
                {
                    int pointerId = event.getPointerId(i);
                    
                    event.getPointerCoords(i, tmpPointerCoords);
                    float x = tmpPointerCoords.x;
                    float y = tmpPointerCoords.y;
                    OsTouchPosition normalizedPosition = getNormalizedTouchPosition(x, y);
                    OsTouchInfo touchInfo =
                    new OsTouchInfo(event.getEventTime() * 0.001, normalizedPosition);
                    
                    OsTouch touch = new OsTouch(pointerId, touchInfo);
                    touches.add(touch);
                }
            }
            
            // A touch listener must be set before touches arrive, because it is called without a
            // null check.
            mTouchListener.onTouches(touches);
            
            if (touches.isEmpty())
            {
                mMoveRecognitionState = GestureRecognitionState.None;
            }
        }
        

        return true;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        mMoveRecognitionState = GestureRecognitionState.None;
        
        OsTouch touch =
        new OsTouch(e.getActionIndex(),
                new OsTouchInfo(e.getEventTime() * 0.001, getNormalizedTouchPosition(e.getX(), e.getY())));
        
        mTouchListener.onSingleTap(touch);
        
        return true;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        float dx;
        float dy;
        float dist;
        OsTouch touch;
        
        touch =
        new OsTouch(e.getActionIndex(),
                new OsTouchInfo(e.getEventTime() * 0.001, getNormalizedTouchPosition(e.getX(), e.getY())));
        
        // This receives the down, move and up events of the second tap.
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mTapAndMoveStartX = e.getX();
                mTapAndMoveStartY = e.getY();
                mTapAndMoving = false;
                mMoveRecognitionState = GestureRecognitionState.InProgress;
                // Long press is disabled during the second tap, so holding before dragging is not
                // reported as a long press.
                mGestureDetector.setIsLongpressEnabled(false);
                break;
            
            case MotionEvent.ACTION_MOVE:
                dx = e.getX() - mTapAndMoveStartX;
                dy = e.getY() - mTapAndMoveStartY;
                dist = (float) Math.hypot(dx, dy);
        
                if (mTapAndMoving)
                {
                    mTouchListener.onTapAndMove(touch, OsTouchAction.MOVE);
                }
                else if (dist > 10.0f)
                {
                    mTapAndMoving = true;
                    mTouchListener.onTapAndMove(touch, OsTouchAction.START);
                }
                break;
            
            case MotionEvent.ACTION_UP:
                if (mTapAndMoving)
                {
                    mTouchListener.onTapAndMove(touch, OsTouchAction.END);
                }
                else
                {
                    mTouchListener.onDoubleTap(touch);
                }
                mTapAndMoving = false;
                mMoveRecognitionState = GestureRecognitionState.None;
                mGestureDetector.setIsLongpressEnabled(true);
                break;
            
            // Any other action, such as CANCEL, reports CANCEL even if no drag had started, and
            // restores long press.
            default:
                mTouchListener.onTapAndMove(touch, OsTouchAction.CANCEL);
                mTapAndMoving = false;
                mMoveRecognitionState = GestureRecognitionState.None;
                mGestureDetector.setIsLongpressEnabled(true);
                return false;
        }
    
        return true;
    }
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        // OnDown means we will tentatively start handling touches. Unless we end up with a recognized
        // gesture, we will pass all subsequent touches along to our listener.
        mMoveRecognitionState = GestureRecognitionState.InProgress;
        
        // Must return true here to receive any more callbacks (e.g. onDoubleTap)
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        mMoveRecognitionState = GestureRecognitionState.None;
        
        mTouchListener.onLongPress(new OsTouch(e.getActionIndex(),
                new OsTouchInfo(e.getEventTime() * 0.001, getNormalizedTouchPosition(e.getX(), e.getY()))));
    }
    
    @Override
    public boolean onScroll(MotionEvent e1,
            MotionEvent e2,
            float distanceX,
            float distanceY)
    {
        // Returning false leaves the event unconsumed, so onTouch forwards it as raw touches.
        mMoveRecognitionState = GestureRecognitionState.Recognized;
        return false;
    }
    
    @Override
    public boolean onFling(MotionEvent e1,
            MotionEvent e2,
            float velocityX,
            float velocityY)
    {
        mMoveRecognitionState = GestureRecognitionState.Recognized;
        return false;
    }
}
