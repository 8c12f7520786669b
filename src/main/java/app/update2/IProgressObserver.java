/*
 * Binder interface through which another side reports progress and total, and status changes. Stub
 * unpacks incoming transactions: code 1 calls update, code 2 calls onStatusChanged, and an
 * interface query gets the descriptor string. Any other code goes to Binder.
 */
package app.update2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressObserver extends IInterface {
  void update(int progress, int total) throws RemoteException;
  void onStatusChanged(int status) throws RemoteException;

  abstract class Stub extends Binder implements IProgressObserver {
    public Stub() {
      // Attaching the descriptor lets queryLocalInterface find this object in the same process.
      this.attachInterface(this, "com.tallalix.updateself.update.IProgressObserver");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION -> {
          reply.writeString("com.tallalix.updateself.update.IProgressObserver");
          return true;
        }
        // Code 1 reads progress and then total, so the sender must write them in that order.
        case 1 -> {
          // enforceInterface checks that the sender wrote the same descriptor first and throws
          // SecurityException if not.
          data.enforceInterface("com.tallalix.updateself.update.IProgressObserver");
          int progress = data.readInt();
          int total = data.readInt();
          this.update(progress, total);
          // Written after the callback returns, so the caller reads success only once the call has
          // finished.
          reply.writeNoException();
          return true;
        }
        case 2 -> {
          data.enforceInterface("com.tallalix.updateself.update.IProgressObserver");
          int status = data.readInt();
          this.onStatusChanged(status);
          reply.writeNoException();
          return true;
        }
        default -> {
          // Unknown codes go to Binder, which handles its own system transactions and returns
          // false for the rest.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    @Override
    public final IBinder asBinder() {
      return this;
    }
  }
}
