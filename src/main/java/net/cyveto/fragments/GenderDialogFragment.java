package net.cyveto.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.cyveto.Arabicrap.R;

/**
 * Creates a dialog with a list to choose from gender
 */
public class GenderDialogFragment extends DialogFragment  {

    /**
     * Indexed by the clicked item's position, so this must keep the same order as
     * R.array.gender_array and have at least as many entries.
     */
    public String []genders = {"Male", "Female", "Unspecified"};
    public String selectedGender;

    /**
     * When attached, the activity is used as the custom callback
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GenderSelectedListener; a failed cast is only printed
        // and listener is left unset.
        try{
            listener = (GenderSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interface class to handle selected option
     */
    GenderSelectedListener listener;
    public interface GenderSelectedListener {
        void onGenderSelected(DialogFragment fragment, String gender);
    }

    /**
     * Creates the gender option dialog list
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.gender)
                .setItems(R.array.gender_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selected) {
                        selectedGender = genders[selected];
                        // The listener gets the value from genders, not the label shown from the
                        // resource array.
                        listener.onGenderSelected(GenderDialogFragment.this, selectedGender);
                    }
                });
        return builder.create();
    }
}
