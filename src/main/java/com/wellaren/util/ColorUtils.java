/*
 * Picks black or white to stand on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
   private ColorUtils() {
   }

   /** White to stand on a dark colour, black on a light one, by the colour's perceived brightness. */
   public static int getContrastColor(int color) {
      // The weights sum to 1000, so brightness spans 0 to 255 and alpha is ignored. For example,
      // red 255,0,0 gives 76 and white, while yellow 255,255,0 gives 225 and black.
      int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
      return brightness < 128 ? Color.WHITE : Color.BLACK;
   }
}
