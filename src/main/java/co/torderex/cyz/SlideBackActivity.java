/*
 * Sees every touch before the views do and remembers where each gesture started. When the finger
 * lifts, it decides whether the gesture was a rightward swipe from the edge.
 */
package co.torderex.cyz;

import android.app.Activity;
import android.view.MotionEvent;

import co.torderex.cyz.view.DisplayUtil;

/**
 * Calls {@link #slide()} when the user swipes from the left edge of the screen to the right.
 */
public abstract class SlideBackActivity extends Activity {

    private float mDownX;
    private float mDownY;
    private boolean mFromEdge;

    protected abstract void slide();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Only a press within 24 dp of the left edge can start the gesture.
                mFromEdge = mDownX < DisplayUtil.dp2px(24);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // The finger must move right by more than a quarter of the screen width, and
                // further than it moved vertically. On a 1080 px screen, 300 right and 40 down
                // passes; 250 right fails.
                if (mFromEdge && dx > DisplayUtil.getScreenSize().x / 4 && dx > Math.abs(ev.getY() - mDownY)) {
                    mFromEdge = false;
                    slide();
                    // the views get a cancel instead of the end of the swipe, so that they don't act on it too
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
