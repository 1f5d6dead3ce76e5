/*
 * Watches global layout changes and, when the on-screen keyboard appears or disappears, hides or
 * restores the bottom tab bar of the DetailsActivity and the lane buttons of its fragment for the
 * current difficulty. Each layout pass measures the visible window frame and compares the result
 * with the stored keyboardShown flag. It acts only when the state changes, so repeated layouts
 * with the same keyboard state cost one measurement.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dratavik.iidxviewer.DetailsActivity;
import com.dratavik.iidxviewer.MyApp;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Starts false, so layouts while the keyboard stays hidden return early.
     */
    public boolean keyboardShown;
    public final Rect visibleFrame;
    public final View rootView;
    public final ThemedActivity.ViewTreeHolder holder;

    public KeyboardLayoutListener(ThemedActivity themedActivity, View rootView, ThemedActivity.ViewTreeHolder holder) {
        this.rootView = rootView;
        this.holder = holder;
        this.visibleFrame = new Rect();
    }

    @Override
    public void onGlobalLayout() {
        this.rootView.getWindowVisibleDisplayFrame(visibleFrame);
        // The keyboard is taken as shown when it hides more than 100dp of the window
        boolean isShown = (this.rootView.getRootView().getHeight() - visibleFrame.height()) > MyApp.dpToPx(100);
        if (isShown == this.keyboardShown) {
            return;
        }
        this.keyboardShown = isShown;
        // The holder passed to the constructor must be a DetailsActivityCallbacks, or this cast
        // throws.
        DetailsActivityCallbacks holderImpl = (DetailsActivityCallbacks) this.holder;
        DetailsActivity activity = holderImpl.activity;
        // The last digit of difficulty picks the cache slot, e.g. 13 gives slot 2; if no fragment
        // is cached there yet, only the flag is updated.
        if (activity.fragmentCache[activity.difficulty % 10 - 1] == null) {
            return;
        }
        if (isShown) {
            holderImpl.activity.bottomTabLayout.setVisibility(View.GONE);
            activity.fragmentCache[activity.difficulty % 10 - 1].laneButtons.setVisibility(View.GONE);
        } else {
            holderImpl.activity.bottomTabLayout.setVisibility(View.VISIBLE);
            activity.fragmentCache[activity.difficulty % 10 - 1].laneButtons.setVisibility(View.VISIBLE);
        }
    }
}
