/*
 * Toolbar base activity that finds the optional back button and title view after creation and
 * wires the back button to onBackPressed. It also offers a helper that prefixes prices with the
 * dollar_sign string.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvizo.solrito.R;

public class BaseToolbarActivity
        extends BaseProgressActivity implements View.OnClickListener {
    public ImageButton backButton;
    public TextView titleView;

    /**
     * For "120" this returns the dollar_sign resource followed by "120".
     */
    public final String formatPrice( String price) {
        return getString(R.string.dollar_sign) + price;
    }

    @Override public void onClick(View v) {
        if (v.equals(backButton)) onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton = findViewById(R.id.ibtn_back);
        titleView = findViewById(R.id.tv_title);
        if (backButton != null) backButton.setOnClickListener(this);
    }
}
