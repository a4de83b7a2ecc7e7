/*
 * Holds two static providers: shared comes from v7.b_2.a.b(), and DEFAULT forwards each call to
 * it.
 */
package random.provider;

import java.io.Serializable;

public abstract class RandomProvider {
    /**
     * Created before shared is assigned, which works because DEFAULT reads shared only when a
     * method is called.
     */
    public static final SerializableRandomProvider DEFAULT = new SerializableRandomProvider();
    public static final RandomProvider shared = v7.b_2.a.b();

    public abstract int nextBoundedInt();

    public abstract int nextInt();

    /**
     * Has no state of its own and forwards both draws to shared.
     */
    public static final class SerializableRandomProvider extends RandomProvider implements Serializable {

        @Override
        public final int nextInt() {
            return RandomProvider.shared.nextInt();
        }

        @Override
        public final int nextBoundedInt() {
            return RandomProvider.shared.nextBoundedInt();
        }
    }

}
