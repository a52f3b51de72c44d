/*
 * Carries two calls across a binder: setValue with one int, and startAudioRecordTest with none. A
 * client turns the service's IBinder into this interface with Stub.asInterface, getting the
 * service object itself when it lives in the same process and a Proxy otherwise. Proxy writes the
 * interface token and the argument into a Parcel and transacts. On the service side,
 * Stub.onTransact checks the token, reads the argument in the same order and calls the
 * implementation.
 */
package com.cyledex.screenstream.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The audio binder service's interface, written as aidl makes it from
 * interface IAudioRecordService { void setValue(int n); void startAudioRecordTest(); }
 */
public interface IAudioRecordService extends IInterface {

    void setValue(int n) throws RemoteException;

    void startAudioRecordTest() throws RemoteException;

    abstract class Stub extends Binder implements IAudioRecordService {
        /**
         * Both sides must use the same descriptor, since it is written as the token and checked by
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.cyledex.screenstream.service.IAudioRecordService";
        static final int TRANSACTION_setValue = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startAudioRecordTest = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface finds it in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service, or a proxy that calls a remote one through its binder. */
        public static IAudioRecordService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAudioRecordService) {
                return (IAudioRecordService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setValue:
                    // Throws SecurityException when the parcel carries another interface's token.
                    data.enforceInterface(DESCRIPTOR);
                    setValue(data.readInt());
                    // Marks success so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startAudioRecordTest:
                    data.enforceInterface(DESCRIPTOR);
                    startAudioRecordTest();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAudioRecordService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setValue(int n) throws RemoteException {
                call(TRANSACTION_setValue, n);
            }

            @Override
            public void startAudioRecordTest() throws RemoteException {
                call(TRANSACTION_startAudioRecordTest, null);
            }

            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    // Flag 0 makes the call two-way: transact blocks until the service has
                    // replied.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
