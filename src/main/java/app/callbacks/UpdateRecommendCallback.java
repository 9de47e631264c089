/*
 * Handles the three outcomes of a ResultHandler for UpdateRecommendActivity. Each dismisses the
 * progress, and only onCancel goes on to show an alert whose button calls onBackPressed. onChoose
 * ignores its authCode.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.UpdateRecommendActivity;

public final class UpdateRecommendCallback implements ResultHandler {

    public final UpdateRecommendActivity activity;

    public UpdateRecommendCallback(UpdateRecommendActivity activity) {
        this.activity = activity;
    }

    @Override // app.auth.ResultHandler
    public final void onCancel() {
        this.activity.dismissProgress();
        // The alert has a fixed title and message, and the screen is left only when the user
        // presses its button.
        AppUtils.showAlertDialog(this.activity, "恭喜您!", "獲得500 OK點", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                UpdateRecommendCallback.this.activity.onBackPressed();
            }
        });
    }

    @Override // app.auth.ResultHandler
    public final void onChoose(String authCode) {
        this.activity.dismissProgress();
    }

    @Override // app.auth.ResultHandler
    public final void onReset() {
        this.activity.dismissProgress();
    }
}
