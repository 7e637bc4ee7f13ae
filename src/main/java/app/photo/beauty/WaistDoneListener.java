/*
 * Instruction Done listener that stores false under the "first_waise" preference flag.
 */
package app.photo.beauty;

import androidx.appcompat.app.AlertDialog;

public class WaistDoneListener extends InstructionDoneListener {

    public WaistDoneListener(BeautyFragment fragment, AlertDialog dialog) {
        super(fragment, dialog, "first_waise");
    }
}
