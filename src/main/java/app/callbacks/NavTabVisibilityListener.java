/*
 * Runs on every layout pass of the root view and hides MainActivity's bottom tab bar while the
 * soft keyboard is open. It shows the bar again once the keyboard closes.
 */
package app.callbacks;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanvizo.solrito.MainActivity;
import com.lanvizo.solrito.R;

public final class NavTabVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener { 
 	public final MainActivity activity; 
 	public final View rootView; 
 	@Override public  final void onGlobalLayout() {
			// the visible frame ends above the root view's height while the soft keyboard is shown
			final int height = rootView.getHeight();
			final Rect rect = new Rect();
			rootView.getWindowVisibleDisplayFrame(rect);
			// For example, a root 2000 px tall with the frame ending at 1200 hides the tabs, while
			// a frame ending at 2000 shows them.
			final boolean keyboardShown = rect.bottom < height;
			if(keyboardShown)
				activity.findViewById(R.id.ll_tab).setVisibility(View.GONE);
			else
				activity.findViewById(R.id.ll_tab).setVisibility(View.VISIBLE);
		}
 	public NavTabVisibilityListener(final MainActivity activity, final View rootView) { 
 		this.activity = activity; 
 		this.rootView = rootView; 
 	} 
}
