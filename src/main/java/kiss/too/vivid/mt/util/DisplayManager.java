/*
 * Converts dp to pixels using the system display's density.
 */
package kiss.too.vivid.mt.util;

import android.content.res.Resources;

public class DisplayManager {

	/**
	 * Converts dp to pixels by the display's density, rounded to the nearest pixel.
	 */
	public static int dipToPixel(int dip) {
		// Adding 0.5 before truncating rounds positive values; e.g. 3 dp at density 1.5 gives 4.5
		// + 0.5, so 5 pixels.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
