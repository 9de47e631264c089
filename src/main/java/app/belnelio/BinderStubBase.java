/*
 * Server-side base for a binder object. The constructor registers the object as its own local
 * interface under the given descriptor. onTransact routes each ordinary call to handleTransaction,
 * which subclasses override to decode arguments by code.
 */
package app.belnelio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStubBase extends Binder implements IInterface {
   public BinderStubBase(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   public boolean handleTransaction(int code, Parcel data, Parcel reply) {
      throw null;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled;
      // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder
      if (code > 16777215) {
         handled = super.onTransact(code, data, reply, flags);
      } else {
         // Ordinary calls must begin with the matching interface token. enforceInterface throws a
         // SecurityException otherwise, so such calls never reach handleTransaction.
         data.enforceInterface(this.getInterfaceDescriptor());
         handled = false;
      }
      if (handled) {
         return true;
      }
      return this.handleTransaction(code, data, reply);
   }
}
