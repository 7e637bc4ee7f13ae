/*
 * Instruction Done listener that stores false under the "first_face" preference flag.
 */
package app.photo.beauty;

import androidx.appcompat.app.AlertDialog;

public class FaceDoneListener extends InstructionDoneListener {

    public FaceDoneListener(BeautyFragment fragment, AlertDialog dialog) {
        super(fragment, dialog, "first_face");
    }
}
