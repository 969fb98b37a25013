/*
 * Wraps a two-button AlertDialog in a DialogFragment; the caller sets both button listeners
 * through the setters before the dialog is shown.
 */
package jallera.com.sms.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jallera.com.sms.R;

/** Asks whether to discard a half-filled form: "Discard" runs onNotConfirmBack, "Cancel" runs onConfirmBack. */
public class BackConfirmationFragment extends DialogFragment {
    private DialogInterface.OnClickListener onConfirmBack;
    private DialogInterface.OnClickListener onNotConfirmBack;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listeners are read only when the dialog is built, so a setter called after this has
        // no effect; a button whose listener is null only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.form_discard_question)
                .setPositiveButton(R.string.form_discard, onNotConfirmBack)
                .setNegativeButton(R.string.cancel, onConfirmBack)
                .create();
    }

    public void setOnConfirmBack(DialogInterface.OnClickListener onConfirmBack) {
        this.onConfirmBack = onConfirmBack;
    }

    public void setOnNotConfirmBack(DialogInterface.OnClickListener onNotConfirmBack) {
        this.onNotConfirmBack = onNotConfirmBack;
    }
}
