/*
 * Only one entry exists: the fields are static, so the whole process shares them.
 */
package app.common;

/**
 * The last triangulation MorphDocument.blend computed: the frame size and the pair of image files
 * it was built for, and its triangles as index triples.
 */
public final class TriangulationCache {
    public static int cachedSize;
    public static String cachedFirst;
    public static String cachedSecond;
    public static int[] cachedTriangles;
}
