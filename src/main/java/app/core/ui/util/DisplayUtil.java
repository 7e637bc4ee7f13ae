/*
 * Converts dp to pixels by multiplying by the display density: 8 dp at density 2.0 gives 16 px.
 */
package app.core.ui.util;

import android.content.Context;

public class DisplayUtil {

    /*dp to px*/
    public static float dp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
