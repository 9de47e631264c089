package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.lanvizo.solrito.api.ProfileApiTool;

    /**
     * Shared callback; {@code kind} selects which target type and behaviour apply. Kind 0, from
     * BaseActivity.onResume, takes Play's update info.
     */
    public final class DispatchCallback implements OnSuccessListener<AppUpdateInfo> { 
 	public final int kind;
 	public final Object target; 
 	@Override public  final void onSuccess(final AppUpdateInfo result) {
        switch (kind) {
            case 0: {
                // Kind 0 is created by BaseActivity.onResume with itself as target.
                BaseActivity activity = (BaseActivity) target;
                AppUpdateInfo appUpdateInfo = result;
                // 2: an update is available
                if (appUpdateInfo.updateAvailability() == 2) {
                    // With an immediate update (type 1) and no asset pack deletion, the update
                    // must be allowed for that type.
                    AppUpdateOptions options = AppUpdateOptions.newBuilder(1).setAllowAssetPackDeletion(false).build();
                    // The update is never launched from here; being allowed only gates the
                    // version fetch, and AppUpdateCheckCallback builds the prompt.
                    if (appUpdateInfo.isUpdateTypeAllowed(options)) {
                        ProfileApiTool.getAppVersion(activity.getApplicationContext(), appUpdateInfo.availableVersionCode(), new AppUpdateCheckCallback(activity));
                    }
                }
                return;
            }
        }
    }
 	public  DispatchCallback(final int kind, final Object target) { 
 		this.kind = kind;
 		this.target = target; 
 	} 
}
