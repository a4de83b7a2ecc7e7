/*
 * Gives entry-set views Set equality and hashing as java.util.Set defines them, so they compare
 * equal to any other Set with the same elements. Subclasses supply size, iterator and containsAll.
 */
package logging.encoding;

import java.util.Iterator;
import java.util.Set;

public abstract class AbstractEntrySet extends AbstractCollectionBase implements Set {

    /**
     * Transient, so it is not serialized and reads back as null after deserialization.
     */
    public transient AbstractCollectionView cachedEntries;

    public final boolean equals(Object other) {
        boolean same = true;
        if (other != this && other != this) {
            if (other instanceof Set) {
                Set otherSet = (Set)other;

                try {
                    // Equal size plus containment in one direction proves the sets are equal; an
                    // exception from containsAll falls through to the false result.
                    if (this.size() == otherSet.size()
                            && this.containsAll(otherSet)) {
                        return same;
                    }
                } catch (NullPointerException e) {
                    // elements the other set cannot handle make the sets unequal
                } catch (ClassCastException e) {
                    // elements the other set cannot handle make the sets unequal
                }
            }

            return false;
        } else {
            return same;
        }
    }

    public final int hashCode() {
        Iterator iterator = this.iterator();

        int elementHash;
        int hash;
        // Sums element hashes with wrapping int arithmetic and counts null as 0, so a set of the
        // Integers 1 and 2 hashes to 3.
        for(hash = 0; iterator.hasNext(); hash += elementHash) {
            Object element = iterator.next();
            if (element != null) {
                elementHash = element.hashCode();
            } else {
                elementHash = 0;
            }
        }

        return hash;
    }
}
