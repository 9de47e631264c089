/*
 * Client proxy that sends getBitmapDescriptor as transaction code 1 under the bitmap descriptor
 * factory interface token.
 */
package app.belnelio;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptorFactoryProxy extends BinderProxyBase implements BitmapDescriptorFactoryDelegate {
   public BitmapDescriptorFactoryProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
   }

   @Override
   public final IObjectWrapper getBitmapDescriptor(int resourceId) throws RemoteException {
     Parcel request = this.obtainRequestParcel();
      request.writeInt(resourceId);
     Parcel reply = this.transactWithReply(request, 1);
      // The returned strong binder is wrapped as an IObjectWrapper. The reply is recycled only
      // after this read, because the reply parcel holds the data.
      IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
      reply.recycle();
      return result;
   }
}
