/*
 * Instruction Done listener that stores false under the "first_hip" preference flag.
 */
package app.photo.beauty;

import androidx.appcompat.app.AlertDialog;

public class HipDoneListener extends InstructionDoneListener {

    public HipDoneListener(BeautyFragment fragment, AlertDialog dialog) {
        super(fragment, dialog, "first_hip");
    }
}
