/*
 * Base identity whose equals, hashCode and toString read no instance state. Two ModelIdentity
 * objects compare equal according to m_2.a on null pairs, every instance gets the same hash, and
 * toString lists three names through xv.
 */
package model.binding;

import com.google.android.gms.internal.ads.xv;

import g4.m_2;

import java.util.Arrays;
import java.util.EnumMap;

public abstract class ModelIdentity {
    static {
        new EnumMap<>(e7.a.class);
        new EnumMap<>(e7.a.class);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof ModelIdentity)) { return false; }
        // The result does not depend on either object's fields.
        return m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null);
    }

    @Override
    public final int hashCode() {
        // A constant: starting at 1, each null gives 31 * h, so 1, 31, 961, 29791.
        return Arrays.hashCode(new Object[]{null, null, null});
    }

    @Override
    public final String toString() {
        xv helper = new xv(0);
        helper.a("modelName");
        helper.a("baseModel");
        helper.a("modelType");
        return helper.toString();
    }
}
