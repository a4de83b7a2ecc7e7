/*
 * Supplies the Random for RandomBase by reading it from implStorage on each call, passing it to
 * i_2.d with a label first.
 */
package random.provider;

import a8.i_2;

import java.util.Random;

public final class StorageRandom extends RandomBase {
    public final RandomHolder implStorage = new RandomHolder();

    @Override
    public final Random getRandom() {
        Object obj = this.implStorage.get();
        i_2.d(obj, "implStorage.get()");
        return (Random) obj;
    }
}
