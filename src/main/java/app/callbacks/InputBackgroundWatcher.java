/*
 * Watches an EditText so its outline tracks whether it holds text: red when non-empty and gray
 * when empty. After every change it notifies the optional handler's onCancel, whatever the new
 * length.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.auth.ResultHandler;

import com.lanvizo.solrito.R;

public final class InputBackgroundWatcher implements TextWatcher { 
 	public final EditText editText; 
 	public final ResultHandler callback; 
 	@Override public  final void afterTextChanged(final Editable s) {
						// Deleting the last character gives length 0 and switches back to the gray
						// outline.
						if (s.length() > 0) {
						    editText.setBackgroundResource(R.drawable.bg_oval_empty_red);
                        } else {
                            editText.setBackgroundResource(R.drawable.bg_oval_empty_gray);
                        }
						if (callback != null) callback.onCancel();
 	}
 	@Override public  final void beforeTextChanged( CharSequence count,final  int start,final  int before,final  int s) {}
 	@Override public  final void onTextChanged( CharSequence count,final  int start,final  int before,final  int s) {}
 	public InputBackgroundWatcher(final EditText editText, final ResultHandler callback) { 
 		this.editText = editText; 
 		this.callback = callback; 
 	} 
}
