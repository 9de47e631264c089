/*
 * Static helpers that prepare drawables for tinting and apply a single tint color, with branches
 * that depend on the running API level.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTintUtils {
   /**
    * Returns null for a null drawable. When a tint list is given, the result is a DrawableCompat
    * wrapper that has been mutated, with the tint mode set on it when a mode is given. Without a
    * tint list, the original drawable is returned, and below API 23 it is mutated first.
    */
   public static Drawable tintDrawable(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode) {
      boolean forceMutate;
      if(Build.VERSION.SDK_INT < 23) {
         forceMutate = true;
      } else {
         forceMutate = false;
      }

      Drawable result;
      if(drawable == null) {
         result = null;
      } else {
         result = drawable;
         if(tintList != null) {
            Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
            result = wrapped;
            if(tintMode != null) {
               DrawableCompat.setTintMode(wrapped, tintMode);
               result = wrapped;
            }
         } else {
            result = drawable;
            if(forceMutate) {
               drawable.mutate();
               result = drawable;
            }
         }
      }

      return result;
   }

   public static void setTintColor(Drawable drawable, int color) {
      boolean hasColor;
      if(color != 0) {
         hasColor = true;
      } else {
         hasColor = false;
      }

      // On API 21 the color is applied through a SRC_IN color filter; other levels use
      // DrawableCompat tinting. A color of 0 clears the filter or the tint list instead of
      // tinting.
      if(Build.VERSION.SDK_INT == 21) {
         if(hasColor) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
         } else {
            drawable.setColorFilter((ColorFilter)null);
         }
      } else if(hasColor) {
         DrawableCompat.setTint(drawable, color);
      } else {
         DrawableCompat.setTintList(drawable, (ColorStateList)null);
      }

   }

   public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode) {
      byte defaultColor = 0;
      PorterDuffColorFilter filter;
      // Both a tint list and a mode are required. The color is chosen for the drawable's current
      // state and falls back to 0 when no state matches.
      if(tintList != null && tintMode != null) {
         filter = new PorterDuffColorFilter(tintList.getColorForState(drawable.getState(), defaultColor), tintMode);
      } else {
         filter = null;
      }

      return filter;
   }
}
