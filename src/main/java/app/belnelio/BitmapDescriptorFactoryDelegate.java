package app.belnelio;

import android.os.IInterface;
import android.os.RemoteException;

import app.remote.RemoteObject;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
      RemoteObject getBitmapDescriptor(int resourceId) throws RemoteException;
}
