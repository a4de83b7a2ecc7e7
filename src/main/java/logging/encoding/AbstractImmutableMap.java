/*
 * Base for read-only maps: every mutator throws, and the key, value and entry views are created on
 * first use and cached in transient fields. Each view builder casts this to
 * ArrayBackedImmutableMap and reads its keysAndValues array, so a concrete subclass must be that
 * type or these methods fail with ClassCastException. Lookups go through the abstract get, and
 * equality and hashing are driven by the entry-set view.
 */
package logging.encoding;

import i8.Preconditions;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractImmutableMap implements Map, Serializable {

    public final boolean isEmpty() {
        return false;
    }

    /**
     * A key mapped to a null value looks the same as a missing key here, since both make get
     * return null.
     */
    public final Object getOrDefault(Object key, Object defaultValue) {
        Object value = this.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Presence is inferred from get, so an entry whose value is null reports false.
     */
    public final boolean containsKey(Object key) {
        return this.get(key) != null;
    }

    public final boolean containsValue(Object value) {
        // Shares the valuesView cache with values(), so whichever runs first builds the view and
        // the other reuses it.
        AbstractCollectionView values = this.valuesView;
        if (values == null) {
            ArrayBackedImmutableMap map = (ArrayBackedImmutableMap) this;
            values = this.valuesView = new ValuesView(1, 1, map.keysAndValues);
        }

        return values.contains(value);
    }

    public abstract Object get(Object key);

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object put(Object k, Object v) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void putAll(Map m) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object remove(Object o) {
        throw new UnsupportedOperationException();
    }



    public final Set entrySet() {
        EntrySetView entries = this.entrySetView;
        if (entries == null) {
            ArrayBackedImmutableMap map = (ArrayBackedImmutableMap) this;
            entries = new EntrySetView(map, map.keysAndValues, 1);
            this.entrySetView = entries;
        }

        return (Set)entries;
    }

    /**
     * All three caches are transient: after deserialization they are null and are rebuilt on the
     * next call that needs them.
     */
    public transient EntrySetView entrySetView;
    public transient KeySetView keySetView;
    public transient ValuesView valuesView;

    public final Set keySet() {
        KeySetView keys = this.keySetView;
        if (keys == null) {
            ArrayBackedImmutableMap map = (ArrayBackedImmutableMap) this;
            // Keys and values both come from keysAndValues; the key list differs from the values
            // view only in its first constructor argument, 0 instead of 1.
            ValuesView keyList = new ValuesView(0, 1, map.keysAndValues);
            keys = new KeySetView(map, keyList);
            this.keySetView = keys;
        }

        return (Set)keys;
    }

    public final Collection values() {
        ValuesView values = this.valuesView;
        if (values == null) {
            ArrayBackedImmutableMap map = (ArrayBackedImmutableMap) this;
            values = new ValuesView(1, 1, map.keysAndValues);
            this.valuesView = values;
        }

        return (Collection)values;
    }

    public final boolean equals(Object other) {
        boolean result = true;
        boolean equal = true;
        if (this != other) {
            if (other instanceof Map) {
                Map otherMap = (Map)other;
                Set entries = this.entrySet();
                Set otherEntries = ((Map)otherMap).entrySet();
                // Equality reduces to entry-set equality, so any Map with equal entries matches,
                // not just other immutable maps; the cast requires EntrySetView to be an
                // AbstractEntrySet.
                equal = ((AbstractEntrySet)entries).equals(otherEntries);
            } else {
                equal = false;
            }
        }

        if (equal) {
            return result;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        EntrySetView entrySet = this.entrySetView;
        if (entrySet == null) {
            ArrayBackedImmutableMap map = (ArrayBackedImmutableMap) this;
            entrySet = new EntrySetView(map, map.keysAndValues, 1);
            this.entrySetView = entrySet;
        }

        AbstractCollectionBase entries = entrySet;
        Iterator iterator = entries.iterator();

        int entryHash;
        int hash;
        // Sums entry hashes with wrapping int arithmetic, following the Map.hashCode rule of
        // adding up entry hashes.
        for(hash = 0; iterator.hasNext(); hash += entryHash) {
            Object entry = iterator.next();
            if (entry != null) {
                entryHash = entry.hashCode();
            } else {
                entryHash = 0;
            }
        }

        return hash;
    }

    public final String toString() {
        Preconditions.checkNonnegative(1, "size");
        long perEntry = 8L;
        long size = 1L;
        // Initial capacity works out to min(1 × 8, 2^30) = 8 characters; the builder grows as
        // entries are appended.
        int capacity = (int) Math.min(size * perEntry, 1073741824L);
        StringBuilder builder = new StringBuilder(capacity);
        builder.append('{');
        boolean first = true;
        Iterator iterator = ((EntrySetView)this.entrySet()).iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if (!first) {
                builder.append(", ");
            }

            // Produces text such as {a=1, b=2}; the separator is written before every entry except
            // the first.
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }

        builder.append('}');
        return builder.toString();
    }


}
