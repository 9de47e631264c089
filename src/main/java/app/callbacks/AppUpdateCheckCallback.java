/*
 * Receives the outcome of a version lookup as a ResultHandler and decides whether to prompt for an
 * app update. onChoose parses the JSON into a Version with Gson and compares its Semver against
 * the fixed current version. It then shows a non-cancelable dialog whose update button opens the
 * Play Store listing, and only a patch-level bump adds a skip button. Every outcome sets
 * SolriToApplication.appActive, which BaseActivity.onResume reads to stop querying for updates.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.SolriToApplication;
import com.lanvizo.solrito.model.Semver;
import com.lanvizo.solrito.model.Version;
import com.lanvizo.okpay.R;
import com.google.gson.Gson;

public final class AppUpdateCheckCallback implements ResultHandler {
    public final BaseActivity activity;

    public AppUpdateCheckCallback(final BaseActivity activity){
        this.activity = activity;
    }

    @Override public void onChoose(final String versionJson) {
        // Set before parsing, so even malformed JSON or a bad version string marks the check as
        // done.
        SolriToApplication.appActive = true;
        final Version version;
        Gson parser = new Gson();
        try {
            // Failures here or in the Semver constructors are printed in the catch below, and no
            // dialog appears.
            version = parser.fromJson(versionJson, Version.class);
            final Semver currSemver = new Semver("1.17.0");//here create semver of current version
            final Semver newSemver = new Semver(version.getVersion());//here create semver of new version

            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            String title = activity.getResources().getString(R.string.app_update_title);
            dialog.setTitle(title);
            // Non-cancelable, so back or an outside tap cannot close it. For major and minor bumps
            // the update button is the only way out.
            dialog.setCancelable(false);
            final String content = activity.getResources().getString(R.string.app_update_content);
            dialog.setMessage(content);
            final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dlg,final int entry) {
                            // A VIEW intent on the Play Store web URL for this package, which
                            // Android routes to the store app or a browser.
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                            activity.startActivity(i);

                        }
                    };
            dialog.setPositiveButton(R.string.app_update_update, updateListener);
            // Compared against 1.17.0 field by field from the major one: 2.0.0 or 1.18.0 show the
            // prompt with only an update button, 1.17.1 also offers skip, an older one shows nothing.
            if (newSemver.MAJOR>currSemver.MAJOR) {
                dialog.show();
                return;
            }
            if (newSemver.MAJOR==currSemver.MAJOR && newSemver.MINOR>currSemver.MINOR){
                dialog.show();
                return;
            }
            // A version equal to 1.17.0 fails all three tests and gets no dialog.
            if (newSemver.MAJOR==currSemver.MAJOR && newSemver.MINOR==currSemver.MINOR && newSemver.PATCH>currSemver.PATCH){
                final DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg,final int entry) {
                        dlg.dismiss();
                        AppUtils.setPreference(activity, "version_name", version.getVersion());
                    }
                };
                dialog.setNegativeButton(R.string.app_update_skip, skipListener);
                dialog.show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onCancel() {
        SolriToApplication.appActive = true;
    }

    @Override public void onReset() {
        SolriToApplication.appActive = true;
    }
}
