/*
 * Declares one remote call that turns an int resource id into an object wrapper.
 */
package app.belnelio;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
      IObjectWrapper getBitmapDescriptor(int resourceId) throws RemoteException;
}
