/*
 * Builds a new k11 on each call to c(), asking each of the first four held providers for its value
 * and casting them, the fourth to a ScheduledExecutorService. It adds the shared h30.a, which is
 * first passed to a0.b_2.C.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.ScheduledExecutorService;

public final class l11 implements gb2 {
    public final ob2 a;
    public final ob2 b;
    public final ob2 c;
    public final ob2 d;
    public final ob2 e;

    public l11(hb2 firstProvider, z01 secondFactory, ob2 thirdProvider, ob2 executorProvider) {
        as0 defaultProvider = uc1.l;
        this.a = firstProvider;
        this.b = secondFactory;
        this.c = thirdProvider;
        this.d = executorProvider;
        this.e = defaultProvider;
    }

    @Override
    public final k11 c() {
        vd0 first = (vd0) this.a.c();
        y01 second = ((z01) this.b).c();
        mh0 third = (mh0) this.c.c();
        ScheduledExecutorService executor = (ScheduledExecutorService) this.d.c();
        g30 shared = h30.a;
        a0.b_2.C(shared);
        return new k11(first, second, third, executor, shared);
    }
}
