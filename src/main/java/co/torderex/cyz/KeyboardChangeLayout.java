/*
 * Watches its own size changes. A large height change at unchanged width is reported to the
 * listener as the soft keyboard showing or hiding.
 */
package co.torderex.cyz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root layout: it shrinks when the soft keyboard shows and grows back when it goes.
 */
public class KeyboardChangeLayout extends RelativeLayout {

    public interface OnKeyboardListener {
        void onShow();

        void onHide();
    }

    private OnKeyboardListener mOnKeyboardListener;

    public KeyboardChangeLayout(Context context) {
        super(context);
    }

    public KeyboardChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        mOnKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a change of width is a rotation, not the keyboard
        if (mOnKeyboardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // A shrink of more than a quarter of the old height counts as show, and a growth of more
        // than a quarter of the new height counts as hide. For example, 2000 to 1200 px is 800 >
        // 500, so show; back to 2000 is 800 > 500, so hide. The first layout, with oldh 0, is
        // skipped.
        if (oldh - h > oldh / 4) {
            mOnKeyboardListener.onShow();
        } else if (h - oldh > h / 4) {
            mOnKeyboardListener.onHide();
        }
    }
}
