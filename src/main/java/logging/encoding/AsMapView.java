/*
 * Presents a multimap's key-to-collection map as a Map, returning each stored value wrapped in a
 * list view tied back to the owning multimap. Reads and equality go straight to the wrapped map.
 * clear and remove also keep the owner's totalSize in step with the values they drop.
 */
package logging.encoding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;

public final class AsMapView extends AbstractMultimapMap {
    public final MultimapImpl owner;
    public final transient Map map;

    public AsMapView(MultimapImpl owner, Map map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public final Object get(Object key) {
        Objects.requireNonNull(this.map);
        Object found = null;
        try {
            found = this.map.get(key);
        } catch (ClassCastException | NullPointerException e) {
            // keys the backing map cannot handle count as absent
        }
        Collection values = (Collection) found;
        if (values == null) {
            return null;
        } else {
            AbstractListMultimapImpl listOwner = (AbstractListMultimapImpl) this.owner;
            List list = (List) values;
            // Picks the RandomAccess wrapper when the stored list supports fast indexed access, so
            // the returned view keeps that marker; the owner must be an AbstractListMultimapImpl
            // and every stored value a List.
            return list instanceof RandomAccess
                    ? new RandomAccessListView(listOwner, key, list, null)
                    : new ListView(listOwner, key, list, null);
        }
    }

    @Override
    public final Set keySet() {
        return this.owner.yieldVoid();
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    public final boolean equals(Object other) {
        return this == other ? true : this.map.equals(other);
    }

    public final int hashCode() {
        return this.map.hashCode();
    }

    public final String toString() {
        return this.map.toString();
    }

    @Override
    public final void clear() {
        MultimapImpl multimap = this.owner;
        Map backingMap = multimap.backingMap;
        // When this view wraps the owner's own backing map, each value collection is emptied, the
        // map is cleared in bulk and the count is reset to zero.
        if (this.map == backingMap) {
            for (Object values : backingMap.values()) {
                ((Collection) values).clear();
            }
            backingMap.clear();
            multimap.totalSize = 0;
        } else {
            // Otherwise the wrapped map is a different one, so its entries are removed one at a
            // time through the iterator.
            ValueIterator iterator = new ValueIterator(this);

            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }

        }
    }

    @Override
    public final boolean containsKey(Object key) {
        Objects.requireNonNull(this.map);
        boolean contained = false;
        try {
            contained = this.map.containsKey(key);
        } catch (ClassCastException | NullPointerException e) {
            // keys the backing map cannot handle count as absent
        }
        return contained;
    }

    @Override
    public final Object remove(Object key) {
        Collection removed = (Collection) this.map.remove(key);
        if (removed == null) {
            return null;
        } else {
            MultimapImpl multimap = this.owner;
            // Returns a copy because the original collection is cleared below; the size is
            // subtracted before clearing, so removing a key with 2 values when totalSize is 5
            // leaves 3.
            ArrayList copy = new ArrayList<>(3);
            copy.addAll(removed);
            int size = removed.size();
            multimap.totalSize -= size;
            removed.clear();
            return copy;
        }
    }

}
