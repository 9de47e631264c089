/*
 * Spinner listener for SetMemberinfoLocationActivity that stores the chosen area and refreshes the
 * send state. Right after a city has been picked, it also moves focus to the address field.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.lanvizo.solrito.SetMemberinfoLocationActivity;

import java.util.ArrayList;

public final class MemberinfoLocationSelectListener implements AdapterView.OnItemSelectedListener { 
 	public final SetMemberinfoLocationActivity activity; 
 	@Override public  final void onItemSelected(final AdapterView<?> parent, View view, final  int pos,final  long orgView) {
							ArrayList cityList = activity.cityList;
							if (cityList != null) {
								// pos indexes cityList directly, so the list must follow the
								// spinner adapter's order. The cityPicked flag is cleared so the
								// focus jump happens once.
								activity.selectedArea = (String) cityList.get(pos);
								if(activity.cityPicked){
								activity.cityPicked = false;
								activity.addressEdit.requestFocus();}
								SetMemberinfoLocationActivity.updateSendState(activity);
							}
						}
 	@Override public  final void onNothingSelected(final AdapterView<?> parent) {
}
 	public MemberinfoLocationSelectListener(final SetMemberinfoLocationActivity activity) { 
 		this.activity = activity; 
 	} 
}
