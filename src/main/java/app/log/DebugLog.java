/*
 * Writes debug logs under tags prefixed with TRuntime., and formats the message only when debug
 * level is loggable for that tag.
 */
package app.log;

import android.os.Build;
import android.util.Log;

public final class DebugLog {
   public static String tagFor(String name) {
      String tag = "TRuntime." + name;
      // Before API 26 log tags are limited to 23 characters
      if (Build.VERSION.SDK_INT < 26 && tag.length() > 23) {
         // The prefix is 9 characters long, so a 20-character name gives a 29-character tag, which
         // is cut to 23 characters below API 26.
         String truncated = tag.substring(0, 23);
         tag = truncated;
      }

      return tag;
   }

   public static void logFormat(String s, String fmt, Object arg) {
      if (Log.isLoggable(tagFor(s), 3)) {
         Log.d(tagFor(s), String.format(fmt, arg));
      }
   }
}
