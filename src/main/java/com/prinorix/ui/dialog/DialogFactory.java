/*
 * Builds and shows centred, non-cancelable alert dialogs for an activity: a warning before leaving
 * the app, a notice that external links are unavailable, and a general error prompt with texts
 * chosen by the caller. Each method first checks that the activity exists and is not finishing. It
 * then builds a title and a message TextView with the same padding and sizes, attaches them to an
 * AlertDialog.Builder and shows the dialog at once. Button clicks go to a DialogListener held only
 * through a weak reference, so a listener that has been garbage-collected is skipped silently.
 */
package com.prinorix.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.prinorix.R;

import java.lang.ref.WeakReference;

/**
 * Dialog factory static methods.
 */
public abstract class DialogFactory
{
    /**
     * Callback for the two buttons; the dialog and which arguments are passed straight through
     * from the platform click handler.
     */
    public static interface DialogListener
    {
        public abstract void onDialogPositiveButtonClick(final DialogInterface dialog, int which);
        public abstract void onDialogNegativeButtonClick(final DialogInterface dialog, int which);
    }
    /**
     * Shows the leave-app warning with Continue and Cancel buttons; nothing is shown when activity
     * is null or finishing, since a finishing activity cannot host a new dialog window.
     */
    public static final void createDialogExternalLinkWarning(final Activity activity, final DialogListener listener)
    {
        if ((activity != null) && (!activity.isFinishing()))
        {
            // Padding is in pixels and setTextSize(float) uses scaled pixels, so the 23 sp title
            // reads larger than the 18 sp message below it.
            final TextView tvTitle = new TextView(activity);
            tvTitle.setText(R.string.hey);
            tvTitle.setPadding(10, 10, 10, 10);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(23);

            final TextView tvMessage = new TextView(activity);
            tvMessage.setText(R.string.leaving_app);
            tvMessage.setPadding(10, 10, 10, 10);
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.setTextSize(18);

            final AlertDialog .Builder builder = new AlertDialog.Builder(activity);
            builder.setCustomTitle(tvTitle);
            builder.setView(tvMessage);

            // The open dialog does not keep the listener alive through this reference; once the
            // listener is collected, get() returns null and a click only closes the dialog.
            final WeakReference listenerRef = new WeakReference(listener);

            // AlertDialog dismisses itself after a button click, so this handler only has to
            // forward the event.
            builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, int id)
                {
                    if (listenerRef != null)
                    {
                        DialogListener listener = (DialogListener)listenerRef.get();

                        if (listener != null)
                        {
                            listener.onDialogPositiveButtonClick(dialog, id);
                        }
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    if (listenerRef != null)
                    {
                        DialogListener listener = (DialogListener)listenerRef.get();

                        if (listener != null)
                        {
                            listener.onDialogNegativeButtonClick(dialog, id);
                        }
                    }
                    // Cancel runs after the listener call, so the listener is notified while the
                    // dialog is still open.
                    dialog.cancel();
                }
            });
            // The back key and taps outside the dialog do nothing; the user must press one of the
            // buttons.
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Shows an information dialog with a single OK button and no listener; pressing OK just
     * cancels it.
     */
    public static final void createDialogExternalLinkNotAvailable(final Activity activity)
    {
        if ((activity != null) && (!activity.isFinishing()))
        {
            final TextView tvTitle = new TextView(activity);
            tvTitle.setText(R.string.not_premium_title);
            tvTitle.setPadding(10, 10, 10, 10);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(23);

            final TextView tvMessage = new TextView(activity);
            tvMessage.setText(R.string.external_disabled_alert);
            tvMessage.setPadding(10, 10, 10, 10);
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.setTextSize(18);

            final AlertDialog .Builder builder = new AlertDialog.Builder(activity);
            builder.setCustomTitle(tvTitle);
            builder.setView(tvMessage);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * General error dialog whose title and message come from the caller's string resource ids; the
     * same null and finishing checks apply.
     */
    public static final void createDialogRadioError(final Activity activity, int titleResId, int msgResId, int positiveBtnResId, int negativeBtnResId, final DialogListener listener)
    {
        if ((activity != null) && (!activity.isFinishing()))
        {
            final TextView tvTitle = new TextView(activity);
            tvTitle.setText(titleResId);
            tvTitle.setPadding(10, 10, 10, 10);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(23);

            final TextView tvMessage = new TextView(activity);
            tvMessage.setText(msgResId);
            tvMessage.setPadding(10, 10, 10, 10);
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.setTextSize(18);

            final AlertDialog .Builder builder = new AlertDialog.Builder(activity);
            builder.setCustomTitle(tvTitle);
            builder.setView(tvMessage);

            // Zero means no label was given; for example, createDialogRadioError(a, t, m, 0, 0, l)
            // shows one OK button and no Cancel button.
            if (positiveBtnResId == 0)
            {
                positiveBtnResId = android.R.string.ok;
            }

            final WeakReference listenerRef = new WeakReference(listener);

            builder.setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, int id)
                {
                    if (listenerRef != null)
                    {
                        final DialogListener listener = (DialogListener)listenerRef.get();

                        if (listener != null)
                        {
                            listener.onDialogPositiveButtonClick(dialog, id);
                        }
                    }
                }
            });

            // A nonzero value only switches the Cancel button on; its label is always the platform
            // cancel string.
            if (negativeBtnResId != 0)
            {
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        if (listenerRef != null)
                        {
                            final DialogListener listener = (DialogListener)listenerRef.get();

                            if (listener != null)
                            {
                                listener.onDialogNegativeButtonClick(dialog, id);
                            }
                        }
                        dialog.cancel();
                    }
                });
            }
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
