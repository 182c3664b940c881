/*
 * Tests the Binder plumbing of NotificationSideChannel without a second process. Stub.asInterface
 * is tried with null, with a local stub and with a plain Binder. RecordingBinder stands in for the
 * remote end, so the parcel a proxy writes is read back field by field. The read order in
 * onTransact therefore fixes the order in which the proxy must write.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {

    /** A remote end that records what the proxy sends. */
    static class RecordingBinder extends Binder {
        /**
         * Each transaction overwrites these fields, so after several calls they hold only the
         * latest one.
         */
        int code, flags, id, marker;
        String packageName, tag;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            this.flags = flags;
            // enforceInterface throws when the parcel does not start with DESCRIPTOR's token,
            // which would fail any test whose proxy skips writing it.
            data.enforceInterface(NotificationSideChannel.DESCRIPTOR);
            packageName = data.readString();
            id = data.readInt();
            tag = data.readString();
            // The int after the tag tells whether a Notification follows: 0 for null and 1 when
            // one is written. The notification itself is never read back.
            marker = data.readInt();
            return true;
        }
    }

    @Test
    public void asInterfaceGivesNullTheLocalInterfaceOrAProxy() {
        assertNull(NotificationSideChannel.Stub.asInterface(null));

        NotificationSideChannel.Stub local = new NotificationSideChannel.Stub() {
            @Override
            public void sendNotification(String packageName, int id, String tag, Notification notification) { }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        // Attaching the descriptor makes queryLocalInterface return this object, so asInterface
        // hands back the same stub instead of wrapping it in a proxy.
        local.attachInterface(local, NotificationSideChannel.DESCRIPTOR);
        assertSame(local, NotificationSideChannel.Stub.asInterface(local));

        RecordingBinder remote = new RecordingBinder();
        // A plain Binder has no local interface attached, so asInterface has to wrap it in a proxy
        // whose asBinder still returns the original binder.
        NotificationSideChannel proxy = NotificationSideChannel.Stub.asInterface(remote);
        assertNotSame(remote, proxy);
        assertSame(remote, proxy.asBinder());
    }

    @Test
    public void proxySendsCodeOneOneWayWithTheArgumentsInOrder() throws Exception {
        RecordingBinder remote = new RecordingBinder();
        NotificationSideChannel.Stub.asInterface(remote).sendNotification("pkg", 7, "tag", null);

        assertEquals(1, remote.code);
        // FLAG_ONEWAY means the caller does not wait for a reply.
        assertEquals(Binder.FLAG_ONEWAY, remote.flags);
        assertEquals("pkg", remote.packageName);
        assertEquals(7, remote.id);
        assertEquals("tag", remote.tag);
        // A null notification is sent as marker 0.
        assertEquals(0, remote.marker);

        NotificationSideChannel.Stub.asInterface(remote).sendNotification("pkg", 8, null, new Notification());
        // With a Notification present the marker becomes 1. The id of this second call (8) also
        // replaces the first one's.
        assertEquals(1, remote.marker);
    }
}
