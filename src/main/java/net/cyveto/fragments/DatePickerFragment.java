package net.cyveto.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * A {@link DialogFragment} that shows a date picker dialog, limited to dates up to today,
 * and hands the selected date to its activity.
 */

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Null when the host activity does not implement DateSetListener. The cast failure in onAttach
     * is only printed.
     */
    DateSetListener listener;

    /**
     * Called when this fragment is attached to its activity, which is used as the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DateSetListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that is called when this {@link DialogFragment} is being created and initialised.
     */
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // The dialog opens on today's date, and its maximum is set to now, so no future day can be
        // picked.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        return datePickerDialog;
    }

    /**
     * Method to return the selected date from the date picker back to the caller {@link DateSetListener}
     * @param datePicker the reference to the {@link DatePicker} UI.
     * @param year int value of the year of the user's selection
     * @param month int value of the zero-based month of the user's selection
     * @param dayOfMonth int value of the day of the user's selection
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The listener receives day, month and year in that order, the reverse of this callback.
        // Month stays zero-based, so January arrives as 0.
        listener.onDateSelected(this, dayOfMonth, month, year);
    }

    /**
     * Receives the date selected in a {@link DatePickerFragment}.
     */
    public interface DateSetListener {
        void onDateSelected(DialogFragment datePickerFragment, int day, int month, int year);
    }
}
