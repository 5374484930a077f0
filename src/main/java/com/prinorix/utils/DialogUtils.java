/*
 * Builds and shows the app's short-lived UI: centered toasts, a snackbar that leads to the app's
 * system settings page, alert dialogs with many button layouts, bottom sheets of comment and post
 * actions, text-input dialogs, and a picker that is a bottom sheet on phones and an adapter-backed
 * list alert on TV. Every method is static and no state is kept between calls; each builds its
 * view or dialog, wires its clicks to caller-supplied listeners, and shows it within the same
 * call. Many entry points return silently when their Activity or Context is null. Optional-wrapped
 * listeners let callers skip callbacks while the rows still close the sheet.
 */
package com.prinorix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.Option;

import java.util.List;

import java8.util.Optional;

import timber.log.Timber;

@SuppressWarnings("unused")
public class DialogUtils {

    /**
     * Logs a warning and shows a short toast with a fixed English message. A null context skips
     * both, so nothing is logged either.
     */
    public static void showNotYetImplementedWarning(@Nullable Context context) {
        if(context == null) {
            return;
        }
        Timber.w("this is not yet implemented");
        Toast.makeText(context,"this is not yet implemented", Toast.LENGTH_SHORT).show();
    }

    /**
     * The four public toast helpers differ only in duration and in whether the text is a literal
     * or a string resource. All of them go through the private showToast overloads, so every toast
     * is centered the same way.
     */
    public static void showShortToast(@Nullable Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(@Nullable Context context, @StringRes int textResId) {
        showToast(context, textResId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(@Nullable Context context, @StringRes int textResId) {
        showToast(context, textResId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(@Nullable Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Centers the toast on screen and then centers the text inside it. A null context makes the
     * call a no-op instead of throwing.
     */
    private static void showToast(@Nullable Context context, @StringRes int textResId, int toastDur) {
        if(context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, textResId, toastDur);
        toast.setGravity(Gravity.CENTER, 0, 0);
        centerTextInsideToast(toast);
        toast.show();
    }

    /**
     * Literal-text counterpart of the resource overload above. The two must stay in step so both
     * paths look alike.
     */
    private static void showToast(@Nullable Context context, String msg, int toastDur) {
        if(context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, msg, toastDur);
        toast.setGravity(Gravity.CENTER, 0, 0);
        centerTextInsideToast(toast);
        toast.show();
    }

    /**
     * Reaches into the toast's default layout and centers its first child's text. Each Optional
     * step guards one assumption: the view exists, it is a ViewGroup, it has at least one child,
     * and that child is a TextView. If any step fails, the chain ends and the toast keeps its
     * default text alignment.
     */
    private static void centerTextInsideToast(Toast toast) {
        Optional.ofNullable(toast.getView())
                .filter(view -> view instanceof ViewGroup)
                .map(view -> (ViewGroup) view)
                .filter(viewGroup -> viewGroup.getChildCount() > 0)
                .map(viewGroup -> viewGroup.getChildAt(0))
                .filter(view -> view instanceof TextView)
                .map(view -> (TextView) view)
                .ifPresent(textView -> textView.setGravity(Gravity.CENTER));
    }

    /**
     * Shows a snackbar on rootView whose Settings action opens the system's app-details screen for
     * this package, where the user can change permissions. Returns quietly when the view or its
     * context is null.
     */
    public static void showPermissionDeniedMessage(View rootView, @StringRes int resId) {
        if(rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        if(context == null) {
            return;
        }
        // The explicit 3000 ms duration set below replaces LENGTH_LONG, so the snackbar stays for
        // three seconds. The action text is forced to white.
        Snackbar.make(rootView, resId, Snackbar.LENGTH_LONG)
                .setAction(R.string.settings, view -> {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The intent data is a URI with scheme package and this app's package name as
                    // its body, which tells Settings whose details to open.
                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(i);
                })
                .setActionTextColor(Color.WHITE)
                .setDuration(3000)
                .show();
    }

    /**
     * Title-only alert with a single OK button. The dialog is not cancelable, so back presses and
     * outside touches are ignored and OK, which cancels it, is the only way to close it.
     */
    public static void showAlert(@Nullable Activity activity, @StringRes int titleId) {
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The context is cast to Activity to ask whether it is finishing; when it is, no dialog is
     * built. A null message leaves the dialog with only its title.
     */
    public static void showAlert(@Nullable Context context, String title, @Nullable String message) {
        if(context == null || ((Activity)context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if(message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as the String-title overload, except that the title is resolved from a string resource.
     */
    public static void showAlert(@Nullable Context context, @StringRes int titleId, @Nullable String message) {
        if(context == null || ((Activity)context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        if(message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The caller's listener, if any, runs first with the dialog and button id, and only then is
     * the dialog cancelled, so the listener still sees an open dialog. A null listener turns this
     * into a plain OK alert.
     */
    public static void showAlert(@Nullable Context context, @StringRes int titleId, @Nullable String message, DialogInterface.OnClickListener listener) {
        if(context == null || ((Activity)context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        if(message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            if(listener != null) {
                listener.onClick(dialog, id);
            }
            dialog.cancel();
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the AppCompat light dialog theme explicitly, unlike the overloads above, which take the
     * context's default alert theme. Both the title and the message come from resources.
     */
    public static void showAlert(@Nullable Context context, @StringRes int titleId, @StringRes int messageId) {
        if(context == null || ((Activity)context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Three-button alert: the left parameters are wired to the negative button, the middle ones to
     * neutral and the right ones to positive. A null callback still closes the dialog on click,
     * because AlertDialog dismisses itself after a button press. The dialog is not cancelable, so
     * one of the three buttons must be pressed.
     */
    public static void showAlert(@Nullable Activity activity,
                                 @StringRes int titleId, @StringRes int descriptionId,
                                 @StringRes int buttonTextRight, @Nullable DialogInterface.OnClickListener callbackRight,
                                 @StringRes int buttonTextMiddle, @Nullable DialogInterface.OnClickListener callbackMiddle,
                                 @StringRes int buttonTextLeft, @Nullable DialogInterface.OnClickListener callbackLeft) {
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(titleId).setMessage(descriptionId)
                .setNegativeButton(buttonTextLeft, callbackLeft)
                .setNeutralButton(buttonTextMiddle, callbackMiddle)
                .setPositiveButton(buttonTextRight, callbackRight)
                .setCancelable(false)
                .show();
    }

    /**
     * Bottom sheet of comment actions. Nothing is shown for a null comment or an empty permission
     * list. Otherwise row visibility follows the permissions: for example, [REPORT] shows only
     * Report, and [DELETE, REPORT] adds Delete only when a user is logged in.
     */
    public static void showMoreDialog(Context context, Comment comment, Optional<OnClickMoreListener> onClickMoreListener) {
        if(comment == null) {
            Timber.w("Post is empty");
            return;
        }
        List<Common.PostPermissions> permissions = comment.getPermissionsList();
        if(permissions.isEmpty()) {
            Timber.w("Not allowed sharing, because empty list of permissions");
            return;
        }

        // Inflated with a null parent because the bottom sheet supplies the container once the
        // view is set as its content.
        @SuppressLint("InflateParams") final View view = LayoutInflater.from(context).inflate(R.layout.layout_more_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);

        final View deleteView = view.findViewById(R.id.deleteView);
        if(permissions.contains(Common.PostPermissions.DELETE) && UserInfoLiveData.isLoggedIn()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        final View reportView = view.findViewById(R.id.reportView);
        if(permissions.contains(Common.PostPermissions.REPORT)) {
            reportView.setVisibility(View.VISIBLE);
        } else {
            reportView.setVisibility(View.GONE);
        }

        // Every row click first notifies the optional listener and then dismisses the sheet; with
        // Optional.empty the row just closes the sheet.
        reportView.setOnClickListener(v -> {
            onClickMoreListener.ifPresent(listener -> listener.onClickReport(comment));
            dialog.dismiss();
        });
        deleteView.setOnClickListener(v -> {
            onClickMoreListener.ifPresent(listener -> listener.onClickDelete(comment));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Bottom sheet of share actions for a post. It needs a non-empty share URL and a non-empty
     * permission list; if either is missing, it logs a warning and returns.
     */
    public static void showShareDialog(Context context, Post post, Optional<OnClickShareListener> onClickShareListener) {
        if(post == null || TextUtils.isEmpty(post.getShareUrl())) {
            Timber.w("Post is empty or share_url is missing");
            return;
        }
        List<Common.PostPermissions> permissions = post.getPermissionsList();
        if(permissions.isEmpty()) {
            Timber.w("Not allowed sharing, because empty list of permissions");
            return;
        }

        @SuppressLint("InflateParams") final View v = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(v);

        final View rePostView = v.findViewById(R.id.rePostView);
        // SHARE_ORIGINAL alone controls the repost row, while SHARE shows or hides the copy-link,
        // email, message and other rows together. For example, [SHARE] shows those four rows and
        // hides repost, and a list holding neither value still shows the sheet with every row
        // gone.
        if(permissions.contains(Common.PostPermissions.SHARE_ORIGINAL)) {
            rePostView.setVisibility(View.VISIBLE);
        } else {
            rePostView.setVisibility(View.GONE);
        }
        final View copyLinkView = v.findViewById(R.id.copyLinkView);
        final View shareByEmailView = v.findViewById(R.id.shareByEmailView);
        final View shareByMessageView = v.findViewById(R.id.shareByMessageView);
        final View shareByOtherView = v.findViewById(R.id.shareByOtherView);

        if(permissions.contains(Common.PostPermissions.SHARE)) {
            copyLinkView.setVisibility(View.VISIBLE);
            shareByEmailView.setVisibility(View.VISIBLE);
            shareByMessageView.setVisibility(View.VISIBLE);
            shareByOtherView.setVisibility(View.VISIBLE);
        } else {
            copyLinkView.setVisibility(View.GONE);
            shareByEmailView.setVisibility(View.GONE);
            shareByMessageView.setVisibility(View.GONE);
            shareByOtherView.setVisibility(View.GONE);
        }

        // Each handler passes the same post to its matching listener method and then dismisses, so
        // one tap closes the sheet whether or not a listener is present.
        rePostView.setOnClickListener(view -> {
            onClickShareListener.ifPresent(listener -> listener.onClickRePost(post));
            dialog.dismiss();
        });
        copyLinkView.setOnClickListener(view -> {
            onClickShareListener.ifPresent(listener -> listener.onClickCopyLink(post));
            dialog.dismiss();
        });
        shareByEmailView.setOnClickListener(view -> {
            onClickShareListener.ifPresent(listener -> listener.onClickShareByEmail(post));
            dialog.dismiss();
        });
        shareByMessageView.setOnClickListener(view -> {
            onClickShareListener.ifPresent(listener -> listener.onClickShareByMessage(post));
            dialog.dismiss();
        });
        shareByOtherView.setOnClickListener(view -> {
            onClickShareListener.ifPresent(listener -> listener.onClickShareByOther(post));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Returns without showing anything when the title or message is null. The positive label
     * always comes from R.string.login_register, whatever the title is. Either listener may be
     * null, in which case that button only dismisses.
     */
    public static void showAlert(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener okOnClickListener, @Nullable DialogInterface.OnClickListener cancelOnClickListener) {
        if(title == null || message == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(context.getString(R.string.login_register), okOnClickListener);
        builder.setNegativeButton(R.string.cancel, cancelOnClickListener);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Prompt with a fixed title resource. Cancel logs an analytics event under analyticsId with
     * "Alert" and "Cancel" before cancelling, unless analyticsId is 0, which means no event. The
     * OK listener is the caller's and may be null.
     */
    public static void showLoginAlert(@NonNull Context context, @Nullable String message, @StringRes int analyticsId, @Nullable DialogInterface.OnClickListener okOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(message != null) {
            builder.setMessage(message);
        }

        builder.setTitle(R.string.hey);
        builder.setPositiveButton(context.getString(R.string.login_register), okOnClickListener);
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            if(analyticsId != 0) {
                AnalyticsManager.logEvent(analyticsId, "Alert", "Cancel");
            }
            dialog.cancel();
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Three-choice dialog built on request_opt_out: no_thanks is wired to the negative callback,
     * yes_continue to the neutral one and ask_again_later to the positive one, so callers must
     * pass their callbacks in that order. It is not cancelable, so a button press is required.
     */
    public static void showNotificationDialog(@NonNull Activity activity, @Nullable DialogInterface.OnClickListener negativeCallback, @Nullable DialogInterface.OnClickListener neutralCallback, @Nullable DialogInterface.OnClickListener positiveCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hey).setMessage(R.string.request_opt_out)
                .setNegativeButton(R.string.no_thanks, negativeCallback)
                .setNeutralButton(R.string.yes_continue, neutralCallback)
                .setPositiveButton(R.string.ask_again_later, positiveCallback);
        builder.setCancelable(false).create().show();
    }

    /**
     * Builds the title and body as plain TextViews so they can be centered and sized by hand. A
     * restrictionReasonId of 0 falls back to the parentalcontrols_lockedaccess string; any other
     * value is used as a string resource id.
     */
    public static void showParentalControlsAlert(@Nullable Activity activity, int restrictionReasonId) {
        if (activity == null) {
            return;
        }

        // 15 dp is converted to pixels once and reused as the padding on all four sides of both
        // text views.
        int dialogPadding = Utils.convertDpToPixels(15.0f);

        TextView titleTextView = new TextView(activity);
        titleTextView.setText(R.string.not_premium_title);
        titleTextView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        titleTextView.setGravity(Gravity.CENTER);
        // Sizes passed this way are in scaled pixels: 23 for the title and 18 for the body.
        titleTextView.setTextSize(23);
        titleTextView.setTextColor(Color.BLACK);

        TextView descTextView = new TextView(activity);
        if (restrictionReasonId == 0) {
            descTextView.setText(R.string.parentalcontrols_lockedaccess);
        } else {
            descTextView.setText(restrictionReasonId);
        }
        descTextView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        descTextView.setGravity(Gravity.CENTER);
        descTextView.setTextSize(18);
        descTextView.setTextColor(Color.BLACK);

        // The OK button has no listener because AlertDialog closes itself on the click. Unlike
        // most alerts here, this one stays cancelable.
        new AlertDialog.Builder(activity).setCustomTitle(titleTextView)
                .setView(descTextView).setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * Two-button alert in the Theme_Light_Dialog_Alert style, with caller-chosen labels and
     * callbacks for the positive and negative buttons. It is not cancelable.
     */
    public static void showAlert(@Nullable Activity activity, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveButtonTextRes, @Nullable DialogInterface.OnClickListener positiveButtonCallback, @StringRes int negativeButtonTextRes, @Nullable DialogInterface.OnClickListener negativeButtonCallback) {
        if(activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Light_Dialog_Alert);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(positiveButtonTextRes, positiveButtonCallback);
        builder.setNegativeButton(negativeButtonTextRes, negativeButtonCallback);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like the two-button alert above, but with fixed OK and Cancel labels and the context's
     * default dialog theme.
     */
    public static void showOkAlert(@Nullable Activity activity, @StringRes int titleRes, @StringRes int messageRes,
                                   @Nullable DialogInterface.OnClickListener positiveButtonCallback,
                                   @Nullable DialogInterface.OnClickListener negativeButtonCallback) {
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.ok, positiveButtonCallback);
        builder.setNegativeButton(R.string.cancel, negativeButtonCallback);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows an alert with a bare EditText as its body. OK hands the typed text, which may be
     * empty, to onClickOk; Cancel cancels the dialog and then calls onClickCancel. The dialog
     * stays cancelable, and a back press or outside touch calls neither method because no cancel
     * listener is set.
     */
    public static void showAlertWithEditText(@Nullable Activity activity, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveButtonTextRes, @StringRes int cancelButtonTextRes, @Nullable OnETDialogClickListener onETDialogClickListener) {
        if(activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes).setMessage(messageRes).setView(input).setPositiveButton(positiveButtonTextRes, (dialog, which) -> {
            if (onETDialogClickListener != null) {
                onETDialogClickListener.onClickOk(input.getText().toString());
            }
        }).setNegativeButton(cancelButtonTextRes, (dialog, which) -> {
            dialog.cancel();
            if (onETDialogClickListener != null) {
                onETDialogClickListener.onClickCancel();
            }
        }).show();
    }

    public static void showShareAppDialog(@Nullable Activity activity, @StringRes int titleRes, @StringRes int hintRes, @Nullable OnETDialogClickListener onETDialogClickListener) {
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);

        // The field is set up for a single line of email-address text, with the hint from hintRes
        // and a Done action on the keyboard.
        final EditText input = new EditText(activity);
        input.setHint(hintRes);
        input.setSingleLine();
        input.requestFocus();
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        builder.setView(input);

        // Both buttons follow the same contract as showAlertWithEditText: OK passes the current
        // text to onClickOk, and Cancel cancels and then calls onClickCancel.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (onETDialogClickListener != null) {
                onETDialogClickListener.onClickOk(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
            if (onETDialogClickListener != null) {
                onETDialogClickListener.onClickCancel();
            }
        });

        // The dialog is created before the editor listener is attached because that listener
        // dismisses it.
        AlertDialog dialog = builder.create();

        // Pressing Done or Go on the keyboard acts like OK: onClickOk gets the text and the dialog
        // is dismissed. Returning false tells the editor the action was not consumed, so its
        // default handling still runs.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                if (onETDialogClickListener != null) {
                    onETDialogClickListener.onClickOk(input.getText().toString());
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            return false;
        });

        dialog.show();
    }

    /**
     * Picks the presentation by device type: a list dialog on TV and a bottom sheet elsewhere.
     * Both call the listener with the chosen Option and then close.
     */
    public static void showChoiceDialog(Context context, List<Option> options, OnOptionClickListener onOptionClickListener) {
        if (Common.isTV()) {
            showChoiceDialogTv(context, options, onOptionClickListener);
        } else {
            showChoiceDialogMobile(context, options, onOptionClickListener);
        }
    }

    /**
     * Builds a vertical LinearLayout holding a non-focusable header in the error font, followed by
     * one focusable, centered TextView per option, in list order, in the primary font. With an
     * empty options list, the sheet holds only the header.
     */
    private static void showChoiceDialogMobile(Context context,
                                               List<Option> options,
                                               OnOptionClickListener onOptionClickListener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);

        final LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        final TextView linkedTextView = new TextView(context);
        linkedTextView.setFocusable(false);
        linkedTextView.setTypeface(App.graph().fontManager().getErrorFont().getTypeFace());
        linkedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, App.graph().fontManager().getErrorFont().getSize());
        String text = "Swipe Up for Options";
        linkedTextView.setText(text);
        linkedTextView.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp, so their size on screen varies with display
        // density.
        linkedTextView.setPadding(20, 10, 20, 10);
        ll.addView(linkedTextView);

        for(Option option : options) {
            final TextView linkedTextViewt = new TextView(context);
            linkedTextViewt.setFocusable(true);
            linkedTextViewt.setTypeface(App.graph().fontManager().getPrimaryFont().getTypeFace());
            linkedTextViewt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, App.graph().fontManager().getPrimaryFont().getSize());
            linkedTextViewt.setText(option.getText());
            linkedTextViewt.setGravity(Gravity.CENTER);
            linkedTextViewt.setPadding(20, 50, 20, 50);
            // The click captures this iteration's option, so each row reports its own Option
            // before the sheet is dismissed.
            linkedTextViewt.setOnClickListener(view -> {
                onOptionClickListener.onOptionClick(option);
                dialog.dismiss();
            });
            ll.addView(linkedTextViewt);
        }
        // Child 0 is always the header added before the loop, so this call has a target even when
        // options is empty.
        ll.getChildAt(0).requestFocus();
        dialog.setContentView(ll);
        dialog.show();
    }

    private static void showChoiceDialogTv(Context context,
                                           List<Option> options,
                                           OnOptionClickListener onOptionClickListener) {
        // The selected-row color is the configured theme's app color, or black when no theme is
        // present.
        @ColorInt int selectedBackgroundColor = ConfigurationManager.getTheme().map(Theme::getAppColor).orElse(Color.BLACK);
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(context, options, selectedBackgroundColor);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Light_Dialog_Alert);
        // The click index i is a position in the adapter, which was built over the same options
        // list, so options.get(i) is the tapped entry.
        builder.setAdapter(choiceAdapter, (dialogInterface, i) -> {
            onOptionClickListener.onOptionClick(options.get(i));
            dialogInterface.dismiss();
        });
        builder.show();
    }

    /**
     * Adapter for the TV list that renders each Option as one simple_list_item_1 TextView with
     * color selectors for its background and text.
     */
    private static class ChoiceAdapter extends ArrayAdapter<Option> {
        private final List<Option> items;
        @ColorInt
        private final int selectedBackgroundColor;

        ChoiceAdapter(@NonNull Context context, List<Option> items, @ColorInt int selectedBackgroundColor) {
            // The layout resource id 0 is not what rows are inflated from, since getView below
            // inflates its own layout.
            super(context, 0, items);
            this.items = items;
            this.selectedBackgroundColor = selectedBackgroundColor;
        }

        /**
         * New rows get their selectors once, when inflated; recycled rows already carry them, so
         * only the text is reset for each position.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                textView = (TextView) convertView;
                // DrawableUtils builds the background selector from the theme color and white, and
                // the text selector from white and black; which state gets which color is decided
                // there.
                Drawable background = DrawableUtils.makeColorDrawableSelector(selectedBackgroundColor, Color.WHITE);
                textView.setBackground(background);
                textView.setTextColor(DrawableUtils.makeColorSelector(Color.WHITE, Color.BLACK));
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(items.get(position).getText());
            return textView;
        }
    }

    /**
     * Callback for the text-input dialogs: onClickOk receives the field's text as typed, and
     * onClickCancel fires only from the Cancel button.
     */
    public interface OnETDialogClickListener {
        void onClickOk(String text);
        void onClickCancel();
    }

    /**
     * Implemented by callers of showMoreDialog; each method receives the comment the sheet was
     * opened for.
     */
    public interface OnClickMoreListener {
        <T extends Comment> void onClickDelete(T comment);
        <T extends Comment> void onClickReport(T comment);
    }

    /**
     * One method per row of the share sheet, each receiving the post the sheet was opened for.
     */
    public interface OnClickShareListener {
        void onClickRePost(Post post);
        void onClickCopyLink(Post post);
        void onClickShareByEmail(Post post);
        void onClickShareByMessage(Post post);
        void onClickShareByOther(Post post);
    }

    /**
     * Receives the Option the user picked in either form of the choice dialog.
     */
    public interface OnOptionClickListener {
        void onOptionClick(Option option);
    }
}
