/*
 * Binder interface with a single call, handleByServer, in the usual AIDL form. The side that
 * receives calls subclasses Stub. asInterface gives callers either that Stub or a Proxy, and the
 * Proxy writes the App into a Parcel and sends it through the remote IBinder. Both sides must
 * agree on DESCRIPTOR, on transaction code 1 and on the null flag written before the App.
 */
package com.tortatix.tigerhd.module.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallBack
  extends IInterface
{
  public abstract void handleByServer(App registedApp)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements ICallBack
  {
    /**
     * Written first into every call and checked by the receiver, so a parcel meant for another
     * interface is refused.
     */
    private static final String DESCRIPTOR = "com.tortatix.tigerhd.module.aidl.ICallBack";
    /**
     * The code that transact sends and onTransact switches on; it has the value of
     * IBinder.FIRST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_handleByServer = 1;

    public Stub()
    {
      // Registers this object under DESCRIPTOR, so asInterface called in the same process returns
      // it directly.
      attachInterface(this, DESCRIPTOR);
    }

    public static ICallBack asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // When the binder lives in this process, the Stub itself is returned, and calls then run
      // without any parceling.
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      if (localInterface != null && localInterface instanceof ICallBack) {
        return (ICallBack)localInterface;
      }
      // The binder belongs to another process, so calls go through transact.
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Answers the framework's request for the interface name.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_handleByServer:
        // Throws SecurityException when the token is not DESCRIPTOR, before any field is read.
        data.enforceInterface(DESCRIPTOR);
        // A leading 0 stands for a null App; the Proxy writes it the same way.
        App app = data.readInt() != 0 ? App.CREATOR.createFromParcel(data) : null;
        handleByServer(app);
        // Marks the call as having ended normally; readException on the caller's side reads this
        // mark.
        reply.writeNoException();
        return true;
      }
    }

    private static class Proxy
      implements ICallBack
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      @Override
      public void handleByServer(App registedApp)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (registedApp != null) {
            data.writeInt(1);
            registedApp.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Flags of 0 make a two-way call: the caller waits until handleByServer has returned on
          // the other side.
          this.mRemote.transact(TRANSACTION_handleByServer, data, reply, 0);
          // Throws again, on this side, an exception that the receiver reported.
          reply.readException();
        }
        finally
        {
          // Both parcels come from a pool and are handed back in finally, even when transact
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
