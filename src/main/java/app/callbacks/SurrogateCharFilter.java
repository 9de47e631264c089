/*
 * Input filter that rejects any insertion containing a UTF-16 surrogate character, so "ab😀" adds
 * nothing. Returning null lets surrogate-free text through unchanged.
 */
package app.callbacks;

import android.text.InputFilter;
import android.text.Spanned;

    public final class SurrogateCharFilter implements InputFilter { 
 	@Override public  final CharSequence filter(final CharSequence source,final  int start,final  int end,final  Spanned spanned,final  int dstart,final  int dend) {
									int s = start, e = end;
									while (s < e) {
										if (Character.getType(source.charAt(s)) == Character.SURROGATE) {
											return "";
										}
										s += 1;
									}
									return null;
	}
 	public SurrogateCharFilter() { 
 	} 
}
