/*
 * Shows a date picker dialog that opens on today's date and reports the chosen date as a
 * month/day/year string to a parent fragment that implements OnDateSelectedListener. The listener
 * is bound in onAttach and cleared in onDetach, so a date picked while the fragment is detached,
 * or while an activity hosts it directly, goes nowhere.
 */
package com.prinorix.ui.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a parent fragment can receive the result; the hosting activity is not checked.
        if (getParentFragment() != null && getParentFragment() instanceof OnDateSelectedListener) {
            mListener = (OnDateSelectedListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private OnDateSelectedListener mListener;

    public interface OnDateSelectedListener {
        void onDateSelected(@NonNull String birthdayStr);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mListener != null) {
            // The picker's month is zero-based, as is GregorianCalendar's, so it passes through
            // unchanged; year 1990, month 4, day 7 is formatted as 05/07/1990.
            Date birthdayDate = new GregorianCalendar(year, month, day).getTime();
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            String birthdayStr = format.format(birthdayDate);
            this.mListener.onDateSelected(birthdayStr);
        }
    }
}
