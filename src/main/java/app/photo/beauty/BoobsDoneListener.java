/*
 * Instruction Done listener that stores false under the "first_boob" preference flag.
 */
package app.photo.beauty;

import androidx.appcompat.app.AlertDialog;

public class BoobsDoneListener extends InstructionDoneListener {

    public BoobsDoneListener(BeautyFragment fragment, AlertDialog dialog) {
        super(fragment, dialog, "first_boob");
    }
}
