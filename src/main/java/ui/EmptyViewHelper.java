package ui;

import android.view.View;
import android.widget.TextView;

import com.lanvizo.solrito.R;

/**
 * The empty-list text of a list screen: the view with id empty_view inside the given root. The
 * last one set up is kept in emptyView, where the list's callback shows or hides it.
 */
public final class EmptyViewHelper {
    public static View emptyView;

    private EmptyViewHelper() {
    }

    public static void showEmptyMessage(View root, String message) {
        emptyView = root.findViewById(R.id.empty_view);
        ((TextView) emptyView).setText(message);
    }
}
