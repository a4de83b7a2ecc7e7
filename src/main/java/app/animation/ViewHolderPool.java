package app.animation;

public final class ViewHolderPool {
    public static final u1.f[] pool = new u1.f[3];

    // Empties every slot of the pool
    public static void clearPool() {
        for (int index = 0; index < 3; ++index) {
            pool[index] = null;
        }
    }
}
