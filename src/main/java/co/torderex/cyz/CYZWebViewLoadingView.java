/*
 * Shows a centred, white panel over the page that absorbs touches. It displays a progress
 * indicator while the page loads and, on failure, a message with retry and close buttons whose
 * clicks go to a listener. updateStatus maps each LoadingStatus to the visibility of the panel and
 * of its three child areas.
 */
package co.torderex.cyz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view over the page: a progress indicator while it loads, the error with retry and close when it fails.
 */
public class CYZWebViewLoadingView extends LinearLayout implements View.OnClickListener {

    public interface OnLoadingViewClickListener {
        void onRetryClicked();

        void onCloseClicked();
    }

    private final View mProgressView;
    private final TextView mMessageView;
    private final View mButtonsView;
    private OnLoadingViewClickListener mListener;

    public CYZWebViewLoadingView(Context context) {
        this(context, null);
    }

    public CYZWebViewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Because the panel is clickable, it consumes touches so they don't reach the page
        // underneath.
        setClickable(true);
        // Inflation must come before the lookups below, which would otherwise return null.
        LayoutInflater.from(context).inflate(R.layout.cyz_loading_view, this);
        mProgressView = findViewById(R.id.loading_progress);
        mMessageView = findViewById(R.id.loading_message);
        mButtonsView = findViewById(R.id.loading_buttons);
        findViewById(R.id.loading_retry).setOnClickListener(this);
        findViewById(R.id.loading_close).setOnClickListener(this);
    }

    public void setOnLoadingViewClickListener(OnLoadingViewClickListener listener) {
        mListener = listener;
    }

    public void updateStatus(LoadingStatus status) {
        updateStatus(status, null);
    }

    /**
     * STATUS_ERROR hides the progress and shows the message and buttons, and STATUS_LOADING does
     * the reverse. STATUS_GONE hides the whole panel but leaves its children in the loading
     * arrangement. The message is always replaced, so passing null clears the old text.
     */
    public void updateStatus(LoadingStatus status, String message) {
        boolean error = status == LoadingStatus.STATUS_ERROR;
        setVisibility(status == LoadingStatus.STATUS_GONE ? GONE : VISIBLE);
        mProgressView.setVisibility(error ? GONE : VISIBLE);
        mMessageView.setVisibility(error ? VISIBLE : GONE);
        mMessageView.setText(message);
        mButtonsView.setVisibility(error ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if (mListener == null) {
            return;
        }
        // Any clicked id other than retry counts as close.
        if (view.getId() == R.id.loading_retry) {
            mListener.onRetryClicked();
        } else {
            mListener.onCloseClicked();
        }
    }
}
