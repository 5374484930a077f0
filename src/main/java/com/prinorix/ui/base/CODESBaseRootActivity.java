/*
 * Drives push-notification registration and in-app update prompts for activities built on it.
 * setupNotifications uses a constant and stored preferences to decide whether to ask for a parent
 * email before fetching a Firebase token, which is then passed to UpdateFCMTokenService after a
 * Play Services check. checkUpdate asks UpdateManager for an update and shows a recommended or
 * critical alert. Accepting downloads through UpdateAvailable while a managed progress dialog
 * (IDD_PROGRESS) shows progress, then installs and finishes. onCreate must run before
 * setupNotifications so the email flag is set.
 */
package com.prinorix.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.notifications.UpdateFCMTokenService;
import com.prinorix.ui.utils.update.DownloadFileListener;
import com.prinorix.ui.utils.update.UpdateAvailable;
import com.prinorix.ui.utils.update.UpdateManager;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.web.RequestHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java8.util.Optional;

import timber.log.Timber;

public abstract class CODESBaseRootActivity extends AppCompatActivity implements CODESIRootActivity, DownloadFileListener {
    /**
     * Passed to the Play Services error dialog so that its result can be matched when it returns
     * to the activity.
     */
    public static final int PLAY_SERVICE_REQUEST_CODE = 9000;

    @Nullable protected Optional<Theme> theme = ConfigurationManager.getTheme();
    @Nullable protected Optional<Constants> constants = ConfigurationManager.getConstants();
    protected boolean pushRequireEmailEnabled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no constants are configured the flag is false, which skips the parent-email step
        // entirely.
        pushRequireEmailEnabled = constants.map(Constants::isPushRequireEmailEnabled).orElse(false);
    }

    protected void setupNotifications() {
        // The stored parent email acts as three states. Null means not answered, so the dialog
        // appears on each call. An empty string means declined, so no token is fetched. Any other
        // value means an address was given, and FCM starts.
        if (pushRequireEmailEnabled) {
            if (!SharedPreffUtils.isFirstLaunch()) {
                if (SharedPreffUtils.getParentEmailAddress() == null) {
                    // The first listener records a decline, the second asks for an address, and
                    // the third resets the value to null so the question comes back on a later
                    // call.
                    DialogUtils.showNotificationDialog(this,
                            (dialog, which) -> SharedPreffUtils.setParentEmailAddress(""),
                            (dialog, which) -> requestParentsEmail(),
                            (dialog, which) -> SharedPreffUtils.setParentEmailAddress(null));
                } else if (!TextUtils.isEmpty(SharedPreffUtils.getParentEmailAddress())) {
                    startFCM();
                }
            } else {
                // On a first launch only SharedPreffUtils.firstLaunch() runs: no dialog is shown
                // and no token is fetched during this call.
                SharedPreffUtils.firstLaunch();
            }
        } else {
            // Without the email requirement, a placeholder value is stored so the stored address
            // is non-empty, and registration starts on every call.
            SharedPreffUtils.setParentEmailAddress("device_id");
            startFCM();
        }
    }

    private void startFCM() {
        // When Play Services is missing, no token is requested at all; a recoverable case also
        // shows the Play Services dialog.
        if (!isDeviceSupportGooglePlayServices()) return;

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // The token arrives asynchronously. A failed task or a null result is dropped
                    // without retry or logging.
                    if (task.isSuccessful() && task.getResult() != null) {
                        String newToken = task.getResult().getToken();
                        Timber.d("Received new token %s", newToken);
                        // Using the application context keeps the service start independent of
                        // whether this activity is still alive when the callback fires.
                        UpdateFCMTokenService.start(getApplicationContext(), newToken);
                    }
                });
    }

    private boolean isDeviceSupportGooglePlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICE_REQUEST_CODE).show();
            } else {
                Timber.e("This device is not supported");
            }
            return false;
        }
        return true;
    }

    private void requestParentsEmail() {
        DialogUtils.showAlertWithEditText(this, R.string.preview_send_email_title, R.string.preview_send_email_message, R.string.preview_send_email_continue, R.string.cancel, new DialogUtils.OnETDialogClickListener() {
            @Override
            public void onClickOk(String value) {
                // An invalid address shows a toast and reopens the same dialog, looping until a
                // valid entry or cancel. Cancel leaves the stored value untouched, so a null value
                // brings the notification dialog back on the next call.
                if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    SharedPreffUtils.setParentEmailAddress(value);
                    startFCM();
                } else {
                    Toast.makeText(CODESBaseRootActivity.this, R.string.txt_email_error, Toast.LENGTH_SHORT).show();
                    requestParentsEmail();
                }
            }
            @Override
            public void onClickCancel() { }
        });
    }

    //******************************************************************************************************************************************************/
    //App Update
    //******************************************************************************************************************************************************/
    public void checkUpdate() {
        // When offline, no update check is made at all.
        if (RequestHelper.isOnline()) {
            UpdateManager.getInstance().checkUpdate(updateAvailable -> {
                if (updateAvailable) {
                    switch (UpdateAvailable.getInstance().getUpdateType()) {
                        // A recommended update is not offered on a first launch, while a critical
                        // update is always offered. Any other update type shows nothing.
                        case UpdateAvailable.TYPE_RU: // recommended update
                            if (!SharedPreffUtils.isFirstLaunch()) {
                                showUpdateAlert(R.string.alert_update_ru, false);
                            }
                            break;
                        case UpdateAvailable.TYPE_CU: // critical update
                            showUpdateAlert(R.string.alert_update_cu, true);
                            break;
                    }
                }
            });
        }
    }

    public void showUpdateAlert(int resMessage, boolean required) {
        // The message is the resource text followed by " (version X)", where X comes from
        // UpdateAvailable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_alert_update)
                .setMessage(getResources().getString(resMessage) + " (version " + UpdateAvailable.getInstance().getVersionUpdate() + ")")
                .setPositiveButton(R.string.alert_update_yes, (dialog, which) -> {
                    onUpdateAccepted();
                    dialog.dismiss();
                    // The download is started before the progress dialog is shown; showDialog
                    // builds the dialog through onCreateDialog the first time it is used.
                    showDialog(IDD_PROGRESS);
                })
                .setNeutralButton(R.string.alert_update_not_now, (dialog, which) -> {
                    dialog.dismiss();
                    // For a required update, "not now" only dismisses the alert and skips the
                    // can-upgrade notice. Because the alert is not cancelable, Back cannot dismiss
                    // it either.
                    if (!required) {
                        onUpdateCanceled();
                    }
                });

        // The alert is not shown while the activity is finishing, and any exception from creating
        // or showing it is swallowed, so the alert can silently fail to appear.
        try {
            if (!isFinishing()) {
                builder.setCancelable(false);
                builder.create().show();
            }
        } catch (Exception ex) {
            // do nothing
        }
    }

    private void onUpdateAccepted() {
        UpdateAvailable.getInstance().download(new DownloadFileListener() {
            @Override
            public void onProgressUpdate(int progress) {
                // Progress is ignored unless the dialog is showing. At 100 the value is reset to 0
                // before dismissing, because managed dialogs reuse the same instance and would
                // otherwise reappear full.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                    if (progress >= 100) {
                        progressDialog.setProgress(0);
                        dismissDialog(IDD_PROGRESS);
                    }
                }
            }

            @Override
            public void onPostExecute(int result) {
                // Only a result of 1 triggers installation, but the activity finishes whatever the
                // result.
                if (result == 1) {
                    UpdateAvailable.getInstance().install(CODESBaseRootActivity.this);
                }
                finish();
            }
        });
    }

    private void onUpdateCanceled() {
        DialogUtils.showAlert(this, R.string.can_upgrade);
    }

    /**
     * Progress dialog
     */
    public static final int IDD_PROGRESS = 0;
    private ProgressDialog progressDialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by the managed-dialog mechanism the first time IDD_PROGRESS is shown. Keeping the
        // instance in progressDialog lets download callbacks update it, and unknown ids get null.
        switch (id) {
            case IDD_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(R.string.loading));
                return progressDialog;

            default:
                return null;
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
            if (progress >= 100) {
                dismissDialog(IDD_PROGRESS);
            }
        }
    }

    @Override
    public void onPostExecute(int result) {
        UpdateAvailable.getInstance().install(this);
    }

    public void installUpdate() {
        // The dialog is shown before the download starts, so the first progress callbacks find it
        // already showing.
        showDialog(IDD_PROGRESS);
        UpdateAvailable.getInstance().download(this);
    }
}
