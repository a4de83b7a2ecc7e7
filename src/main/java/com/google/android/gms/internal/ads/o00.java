/*
 * Holds an xz service, created in the constructor from m3.m_2 with the unit id, together with an
 * m00 callback. c(Activity) sets h on the callback, hands the callback and the wrapped activity to
 * the service, and logs any RemoteException. a() wraps the service's d() result in an f3.o_2.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

public final class o00
        extends x3.a {
    public final Context b;
    public final xz a;
    public final m00 c;

    public o00(Context context, String unitId) {
        // Keeps the application context, not the context passed in.
        this.b = context.getApplicationContext();
        this.a = (xz) new m3.m_2(context, unitId, new st()).d(context, false);
        this.c = new m00();
    }

    @Override
    public final void c(Activity activity) {
        m00 callback = c;

        i8.a0_2 value = i8.a0_2.m;
        callback.h = value;
        xz service = this.a;
        if (service != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                // The callback is given to the service before the wrapped activity.
                service.Q3(callback);
                m4.a wrapper = new m4.b_2<>(activity);
                service.i0(wrapper);
            } catch (RemoteException remoteException) {
                w20.i("#007 Could not call remote method.", remoteException);
            }
        }
    }

    @Override
    public final f3.o_2 a() {
        // Stays null when there is no service or the remote call fails, so the result always wraps
        // either the client or null.
        m3.b2_2 client = null;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            xz service = this.a;

            if (service != null) {
                client = service.d();
            }
        }
        catch (RemoteException remoteException) {
            w20.i("#007 Could not call remote method.", remoteException);
            client = null;
        }
        f3.o_2 result = new f3.o_2(client);
        return result;
    }
}
