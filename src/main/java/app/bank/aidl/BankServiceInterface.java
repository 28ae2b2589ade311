/*
 * Declares a binder IPC contract for a remote service that offers readiness checks, byte-array
 * encrypt, decrypt and sign operations, and string or map queries. BankServiceStub.asInterface
 * turns an IBinder into this interface. It returns the same-process object when one is registered
 * under the interface token, or else a BankServiceProxy. Each proxy method writes that token and
 * its arguments into a Parcel and makes a two-way transact call with a fixed code from 1 to 10. It
 * then rethrows any exception the remote side wrote before reading the result. The receiving side
 * must use the same codes and read arguments in the same order.
 */
package app.bank.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface BankServiceInterface extends IInterface
{
    public abstract boolean isReady() throws RemoteException;

    public abstract boolean isRegistered() throws RemoteException;

    public abstract byte[] encrypt(byte[] data) throws RemoteException;

    public abstract byte[] decrypt(byte[] data) throws RemoteException;

    public abstract byte[] sign(byte[] data, String keyID) throws RemoteException;

    public abstract Map queryMap(String tag, String data) throws RemoteException;

    public abstract String queryData(String tag) throws RemoteException;

    public abstract boolean isAvailable(String data) throws RemoteException;

    public abstract String getSeId() throws RemoteException;

    public abstract String getVersion() throws RemoteException;

    /**
     * Binder 端基类；asInterface 返回本地实现或远程代理。
     */
    public static abstract class BankServiceStub extends Binder implements BankServiceInterface
    {
        private static final class BankServiceProxy implements BankServiceInterface
        {
            /**
             * Every transaction goes to this binder. asBinder returns it unchanged, so the proxy
             * and the binder identify the same remote object.
             */
            private IBinder remote;

            BankServiceProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public final byte[] encrypt(byte[] data) throws RemoteException
            {
                // Both parcels come from the Parcel pool and go back in finally on every path,
                // including when transact or readException throws. The return expression runs
                // before finally, so the reply is fully read before it is recycled.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The token heads every request so the receiving side can tell which interface
                    // the call is for. It is the same string that asInterface passes to
                    // queryLocalInterface.
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    // Code 1 selects encrypt; flags 0 make this a two-way call that waits for the
                    // reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the remote method wrote into the reply before any
                    // result is read, so a remote failure surfaces here instead of as a return
                    // value.
                    _reply.readException();
                    return _reply.createByteArray();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] decrypt(byte[] data) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    // Same layout as encrypt, but with code 2; the receiving side tells the two
                    // calls apart only by this code.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String queryData(String tag) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(tag);
                    // Code 3 takes one string in and gives one string out, which is null if the
                    // remote side wrote null.
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    String result = _reply.readString();
                    return result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean isSuccess;
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as ints: a reply of 1, or any non-zero value, gives true,
                    // and 0 gives false. The value goes into a local so it is read before finally
                    // recycles the reply.
                    isSuccess = _reply.readInt() != 0;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return isSuccess;
            }

            @Override
            public final boolean isRegistered() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean isSuccess;
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // Code 5 uses the same no-argument call and int-as-boolean reply as isReady.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    isSuccess = _reply.readInt() != 0;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return isSuccess;
            }

            @Override
            public final IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public final Map queryMap(String tag, String key) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(tag);
                    _data.writeString(key);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Unparcels a HashMap, using the proxy's class loader to rebuild its values.
                    // tag is written before key, and the receiving side must read them in that
                    // order.
                    return _reply.readHashMap(BankServiceProxy.class.getClassLoader());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] sign(byte[] data, String signID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    _data.writeString(signID);
                    // Code 7 carries the data bytes first and then signID; swapping the writes
                    // would break the reader on the other side.
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isAvailable(String appName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean isSuccess;
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(appName);
                    // Code 8 sends the single appName string and returns true for a non-zero reply
                    // int.
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    isSuccess = _reply.readInt() != 0;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return isSuccess;
            }

            @Override
            public final String getSeId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // Codes 9 and 10 (getVersion below) differ only by code: neither takes an
                    // argument, and each returns one string.
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    String result = _reply.readString();
                    return result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getVersion() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    String result = _reply.readString();
                    return result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. For a binder in this process, queryLocalInterface yields
         * the object registered under the token, and that object is used directly with no
         * parceling. For a binder from another process, or a local object of another type, a new
         * BankServiceProxy wraps the binder.
         */
        public static BankServiceInterface asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            else
            {
                IInterface iface = obj.queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                return (iface != null && iface instanceof BankServiceInterface) ? (BankServiceInterface)
                    iface : new BankServiceProxy(obj);
            }
        }
    }
}
