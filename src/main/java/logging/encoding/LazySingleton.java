/*
 * Keeps one instance created on demand: ensureInstance builds it once under the class lock, and
 * later calls do nothing.
 */
package logging.encoding;

public final class LazySingleton {

    public static LazySingleton instance;

    public static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new LazySingleton();
        }
    }

}
