/*
 * Builds and shows AlertDialogs: a one-button message, and a form dialog whose positive button
 * leaves the closing to the caller. Both return the dialog already on screen.
 */
package beldalor.claptofindphone.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's two dialog forms.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** A message with one button. */
    public static AlertDialog showDialog(Activity activity, View view, String message, String positiveText, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity).setView(view).setMessage(message).setPositiveButton(positiveText, listener).show();
    }

    /**
     * Shows {@code view} with a title (-1: none) and two buttons (-1: OK and Cancel). The positive
     * button calls the listener and leaves the dialog open: the listener dismisses it when the input
     * is valid. The negative button closes it.
     */
    public static AlertDialog showDialog(Activity activity, View view, int titleRes, int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        // The null positive listener here, replaced after show(), stops the builder from
        // dismissing the dialog on that button. The order matters: getButton gives null until the
        // dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton(positiveRes == -1 ? android.R.string.ok : positiveRes, null)
                .setNegativeButton(negativeRes == -1 ? android.R.string.cancel : negativeRes, null);
        if (titleRes != -1) {
            builder.setTitle(titleRes);
        }
        AlertDialog dialog = builder.show();
        // The listener receives the dialog and BUTTON_POSITIVE, and it must call dismiss itself
        // once the input passes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }
}
