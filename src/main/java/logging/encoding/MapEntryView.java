/*
 * A map entry bound to one key of a CompactMap, with a cached slot index into the map's keys and
 * values arrays that can go stale as the map changes. When the owner has a delegate map, reads and
 * writes go to it; otherwise updateIndex re-finds the slot first.
 */
package logging.encoding;

import a7.Equality;

import java.util.Map;

public final class MapEntryView extends AbstractMapEntry {

    public final CompactMap owner;
    public final Object key;
    public int index;

    public MapEntryView(CompactMap map, int index) {
        super();
        this.owner = map;
        Object[] keys = map.keys;
        this.key = keys[index];
        this.index = index;
    }

    public final void updateIndex() {
        // The cached index is kept only while it is in range and still holds this key. For
        // example, if another key now sits at slot 3, indexOf finds this key's new slot, or -1 if
        // the key is gone.
        if (index == -1 || index >= owner.size() || !Equality.equal(key, owner.keys[index])) {
            index = owner.indexOf(key);
        }
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        Map<Object, Object> delegate = owner.delegate();
        if (delegate != null) {
            return delegate.get(key);
        }
        updateIndex();
        return (index == -1) ? null : owner.values[index];
    }

    @Override
    public final Object setValue(Object value) {
        Map<Object, Object> delegate = owner.delegate();
        if (delegate != null) {
            return delegate.put(key, value);
        }
        updateIndex();
        // The key is no longer in the map, so the value is added back as a new entry and there is
        // no previous value to return.
        if (index == -1) {
            owner.put(key, value);
            return null;
        }
        Object oldValue = owner.values[index];
        owner.values[index] = value;
        return oldValue;
    }
}
