/*
 * Defines a Binder IPC interface with one call, setCallback, which hands an ICallBack binder
 * across processes. The service side extends Stub: onTransact unpacks transaction 1 and calls the
 * service's setCallback. Clients call asInterface. It returns the local object when the binder
 * lives in the same process, and otherwise a Proxy that packs the callback into a Parcel and sends
 * it through transact. Both sides must agree on the descriptor string and the transaction code.
 */
package com.tortatix.tigerhd.module.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIDLTigerService
  extends IInterface
{
  public abstract void setCallback(ICallBack callback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IAIDLTigerService
  {
    private static final String DESCRIPTOR = "com.tortatix.tigerhd.module.aidl.IAIDLTigerService";
    /**
     * The Proxy sends this code and onTransact dispatches on it, so both must keep the same value;
     * 1 equals IBinder.FIRST_CALL_TRANSACTION, the first code free for user calls.
     */
    static final int TRANSACTION_setCallback = 1;
    
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface in asInterface find this object, so
      // same-process callers skip Parcel marshalling.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IAIDLTigerService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // Non-null only for a binder in this process that was attached with the same descriptor.
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      if (localInterface != null && localInterface instanceof IAIDLTigerService) {
        return (IAIDLTigerService)localInterface;
      }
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
      // Answering with the descriptor lets a remote caller check which interface this binder
      // implements.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_setCallback:
        // Throws SecurityException when the token the Proxy wrote first differs from DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        ICallBack callback = ICallBack.Stub.asInterface(data.readStrongBinder());
        setCallback(callback);
        // Marks success so the caller's readException returns normally.
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements IAIDLTigerService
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
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      @Override
      public void setCallback(ICallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null callback travels as a null binder, and the Stub side then gets null back from
          // asInterface.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(TRANSACTION_setCallback, data, reply, 0);
          // Rethrows on the client any exception the remote side recorded in the reply.
          reply.readException();
        }
        finally
        {
          // Both Parcels come from a pool and go back in finally, even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
