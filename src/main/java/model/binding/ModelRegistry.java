package model.binding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ModelRegistry {
    /**
     * Maps a binding's mBaseType to its factory.
     */
    public final HashMap mEntries = new HashMap<>();

    public static final class ModelBinding {
        public final Class mBaseType = ModelIdentityImpl.class;
        public final p6.b_2 factory;

        public ModelBinding(p6.b_2 factory) {
            this.factory = factory;
        }
    }

    /**
     * Every ModelBinding has mBaseType ModelIdentityImpl.class, so all bindings share one key and
     * put keeps the factory iterated last; an empty set leaves the map empty.
     */
    public ModelRegistry(Set<ModelBinding> set) {
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            ModelBinding binding = (ModelBinding) iterator.next();
            this.mEntries.put(binding.mBaseType, binding.factory);
        }
    }
}
