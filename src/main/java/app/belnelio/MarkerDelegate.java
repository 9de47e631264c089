/*
 * Declares the remote marker operations: reading and changing position, icon, visibility, z-index
 * and tag, removing the marker, and comparing it with another marker. Every method can throw
 * RemoteException.
 */
package app.belnelio;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MarkerDelegate extends IInterface{
    IObjectWrapper getTag() throws RemoteException;
    void remove() throws RemoteException;
    void setIcon(IObjectWrapper icon) throws RemoteException;
    LatLng getPosition() throws RemoteException;
    void setPosition(LatLng position) throws RemoteException;
    void setVisible(boolean visible) throws RemoteException;
    float getZIndex() throws RemoteException;
    boolean equalsMarker(MarkerDelegate other) throws RemoteException;


}
