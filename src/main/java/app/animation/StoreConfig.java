/*
 * Holds the store package name and a shared static market URL that each config constructor
 * overwrites.
 */
package app.animation;

public final class StoreConfig {
    /**
     * The two literals differ, so storePackage always holds the non-Huawei package.
     */
    public static final String storePackage = "faceMorphFree" == "faceMorphFreeHuawei"
            ? "com.example.facemorphing_hd.huawei" : "com.example.facemorphing_hd";
    public static String marketUrl = null;

    public static class BaseStoreConfig {

        public BaseStoreConfig() {
            marketUrl = null;
        }
    }

    public static final class PlayStoreConfig extends BaseStoreConfig {

        public PlayStoreConfig() {
            marketUrl = "market://details?id=".concat(storePackage);
        }
    }
}
