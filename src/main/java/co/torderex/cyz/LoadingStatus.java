/*
 * The three states that CYZWebViewLoadingView.updateStatus maps to its visibility.
 */
package co.torderex.cyz;

/**
 * What the view over the page shows.
 */
public enum LoadingStatus {
    STATUS_LOADING, STATUS_ERROR, STATUS_GONE
}
