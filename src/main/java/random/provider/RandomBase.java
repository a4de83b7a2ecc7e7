/*
 * Implements both draws from the Random that subclasses supply through getRandom.
 */
package random.provider;

import java.util.Random;

public abstract class RandomBase extends RandomProvider {

    public abstract Random getRandom();

    @Override
    public final int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public final int nextBoundedInt() {
        // Gives a value from 0 up to, but not including, 2147418112.
        return getRandom().nextInt(2147418112);
    }
}
