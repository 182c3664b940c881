/*
 * Defines a one-method Binder interface for handing a notification to another process.
 * Stub.asInterface turns an IBinder into a usable NotificationSideChannel. Proxy marshals
 * sendNotification's arguments into a Parcel in a fixed order and sends them as a one-way
 * transaction. The reading side must unpack the same order, so the writes in sendNotification and
 * the interface token must stay in step with it.
 */
package notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * AIDL entry point for notification side channel.
 */
public interface NotificationSideChannel extends IInterface {

    /**
     * Written with '$' and converted to dots at class load; the resulting token must equal the one
     * the receiving side checks.
     */
    String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void sendNotification(String packageName, int id, String tag, Notification notification) throws RemoteException;

    class ParcelableWriter {
        /**
         * Writes a presence flag before the object: 1 followed by the parcelled data, or just 0
         * for null, so the reader can tell an absent notification from a present one.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel out, T p, int parcelableFlags) {
            if (p != null) {
                out.writeInt(1);
                p.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }
    }


    /**
     * Default implementation.
     */
    abstract class Stub extends Binder implements NotificationSideChannel {

        /**
         * A binder from the same process returns its own local object directly, avoiding
         * marshalling; any other binder is wrapped in a Proxy that transacts across processes.
         */
        public static NotificationSideChannel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof NotificationSideChannel
                    ? (NotificationSideChannel) localInterface : new Proxy(obj);
        }

        /**
         * Proxy implementation.
         */
        private static class Proxy implements NotificationSideChannel {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendNotification(String packageName, int id, String tag, Notification notification) throws RemoteException {
                // The parcel is obtained from a pool and recycled in the finally block, so it goes
                // back even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    // The token must be written first; the receiver checks it before reading the
                    // arguments that follow.
                    data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    ParcelableWriter.writeParcelable(data, notification, 0);
                    // The first transaction code, one way: no reply parcel, and the call does not
                    // wait for the remote side.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
