/*
 * Logs a throwable with its stack trace under the tag wellaren; a missing message logs as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
   private ErrorLogger() {
   }

   public static void log(Throwable e) {
      Log.e("wellaren", String.valueOf(e.getMessage()), e);
   }
}
