/*
 * Toolbar activity base for the member-profile editing screens. It sets the title, builds a
 * UsersApi client, wires an optional skip link and offers a reward dialog that announces earned OK
 * points.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

public class SkipProfileActivity
        extends BaseToolbarActivity {
    public UsersApi usersApi;

    public final void showRewardDialog(final int ok_amount, DialogInterface.OnClickListener listener) {
        final String title = "恭喜您!";
        // For ok_amount 50 the message reads "獲得50 OK點".
        AppUtils.showAlertDialog(this, title, "獲得" + ok_amount + " OK點", listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView v = findViewById(R.id.tv_skip);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping saves the current account, broadcasts a "reload" intent and closes
                    // the screen.
                    AppUtils.setPreference(SkipProfileActivity.this, "account", AppUtils.account);
                    SkipProfileActivity.this.sendBroadcast(new Intent("reload"));

                    finish();
                }
            });
        // titleView is used without a null check, so the layout must contain tv_title.
        titleView.setText("編輯會員資料");
        usersApi = APIClient.getInstance().create(UsersApi.class);
    }
}
