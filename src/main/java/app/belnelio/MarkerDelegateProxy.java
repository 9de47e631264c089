/*
 * Client proxy that turns each MarkerDelegate call into one binder transaction. Each call starts
 * from a request that carries the interface token, writes its arguments with ParcelWriter or raw
 * ints, and sends it under a fixed code. Getters read the reply and then recycle it. The codes,
 * for example 4 for getPosition and 16 for equalsMarker, must match the numbering used by the
 * receiving implementation.
 */
package app.belnelio;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MarkerDelegateProxy extends BinderProxyBase implements MarkerDelegate {
   public MarkerDelegateProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
   }

   @Override
   public final LatLng getPosition() throws RemoteException {
     Parcel request = this.obtainRequestParcel();
     Parcel reply = this.transactWithReply(request, 4);
     Parcelable.Creator<LatLng> creator = LatLng.CREATOR;
      int flags = ParcelWriter.defaultFlags;
      LatLng position;
      // A leading int marks presence. A value of 0 means the remote side returned null; otherwise
      // a LatLng follows and is rebuilt with its CREATOR.
      if(reply.readInt() == 0) {
         position = null;
      } else {
         position = (LatLng)creator.createFromParcel(reply);
      }

      reply.recycle();
      return position;
   }

   @Override
   public final boolean equalsMarker(MarkerDelegate other) throws RemoteException {
     Parcel request = this.obtainRequestParcel();
      // The other marker is written into the request by ParcelWriter as a strong interface.
      ParcelWriter.writeStrongInterface(request, other);
     Parcel reply = this.transactWithReply(request, 16);
      boolean equal;
      // Any nonzero int counts as true, so a reply of 1 gives true and a reply of 0 gives false.
      if(reply.readInt() != 0) {
         equal = true;
      } else {
         equal = false;
      }

      reply.recycle();
      return equal;
   }

   @Override
   public final void setVisible(boolean visible) throws RemoteException {
     Parcel request = this.obtainRequestParcel();
     int flags = ParcelWriter.defaultFlags;
      // Booleans cross as ints: true becomes 1 and false becomes 0.
      request.writeInt(visible?1:0);
      this.transactVoid(request, 14);
   }

   @Override
   public final void setIcon(IObjectWrapper icon) throws RemoteException {
     Parcel request = this.obtainRequestParcel();
      ParcelWriter.writeStrongInterface(request, icon);
      this.transactVoid(request, 18);
   }

   @Override
   public final void setPosition(LatLng position) throws RemoteException {
     Parcel request = this.obtainRequestParcel();
      ParcelWriter.writeParcelable(request, position);
      this.transactVoid(request, 3);
   }

   @Override
   public final void remove() throws RemoteException {
      // remove sends only the interface token under code 1 and reads no result.
      this.transactVoid(this.obtainRequestParcel(), 1);
   }

   @Override
   public final float getZIndex() throws RemoteException {
     Parcel reply = this.transactWithReply(this.obtainRequestParcel(), 28);
      float zIndex = reply.readFloat();
      reply.recycle();
      return zIndex;
   }

   @Override
   public final IObjectWrapper getTag() throws RemoteException {
     Parcel reply = this.transactWithReply(this.obtainRequestParcel(), 30);
      IObjectWrapper tag = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
      reply.recycle();
      return tag;
   }


}
