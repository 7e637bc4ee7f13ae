/*
 * Stores false under its flag in the private preference file, then dismisses the dialog it was
 * given; subclasses only choose the flag.
 */
package app.photo.beauty;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/*Done on a tool's instruction dialog: the instructions never show again*/
public class InstructionDoneListener implements View.OnClickListener {

    public BeautyFragment fragment;
    public AlertDialog dialog;
    public String flag;

    public InstructionDoneListener(BeautyFragment fragment, AlertDialog dialog, String flag) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after the click already sees false.
        fragment.getContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).edit().putBoolean(flag, false).apply();
        dialog.dismiss();
    }
}
