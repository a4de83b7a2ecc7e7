/*
 * Walks a multimap's keys through its entry iterator and keeps the owner's total value count
 * correct when keys are removed.
 */
package logging.encoding;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class EntryIterator implements Iterator
{
    public Map.Entry currentEntry;
    public final MultimapView owner;
    public final Iterator entries;

    public EntryIterator(MultimapView owner, Iterator entries) {
        this.owner = owner;
        this.entries = entries;
    }

    public final boolean hasNext() {
        return this.entries.hasNext();
    }

    public final Object next() {
        // Remembers the entry so remove can reach its value collection.
        this.currentEntry = (Map.Entry) this.entries.next();
        return this.currentEntry.getKey();
    }

    public final void remove() {
        boolean hasCurrent;
        if (this.currentEntry != null) {
            hasCurrent = true;
        } else {
            hasCurrent = false;
        }

        if (hasCurrent) {
            Collection values = (Collection) this.currentEntry.getValue();
            // The entry leaves the map first, then its value count is subtracted and the
            // collection cleared; a key with 3 values lowers totalSize by 3.
            this.entries.remove();
            MultimapImpl multimap = this.owner.owner;
            int size = values.size();
            multimap.totalSize -= size;
            values.clear();
            // After this reset, a second remove without a call to next throws
            // IllegalStateException.
            this.currentEntry = null;
            return;
        } else {
            throw new IllegalStateException(
                    "no calls to next() since the last call to remove()");
        }
    }
}
