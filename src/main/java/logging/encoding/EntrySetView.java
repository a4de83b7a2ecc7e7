/*
 * A live collection view over a CompactMap's values. Iteration comes from the map's delegate map
 * when one exists, otherwise from a MapIterator over the compact storage, while size and clear
 * always go straight to the map.
 */
package logging.encoding;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;

public final class EntrySetView extends AbstractCollection {

    public final CompactMap map;

    public EntrySetView(CompactMap map) {
        super();
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        Map<Object, Object> delegate = map.delegate();
        return (delegate != null) ? delegate.values().iterator() : new MapIterator(map);
    }

    @Override
    public final int size() {
        return map.size();
    }

    @Override
    public final void clear() {
        map.clear();
    }
}
