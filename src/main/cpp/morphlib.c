/*
 * Native part of com.calroren.facemorphing.MorphLib (library stmorphlib3): Delaunay triangulation
 * of a point set (Bowyer-Watson), returned as triples of point indices.
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

typedef struct {
    int a, b, c;        /* vertex indices; n, n+1, n+2 are the super triangle's corners */
    double cx, cy, r2;  /* circumcircle */
} Triangle;

static void circumcircle(Triangle *t, const double *x, const double *y) {
    double ax = x[t->a], ay = y[t->a];
    double bx = x[t->b], by = y[t->b];
    double cx = x[t->c], cy = y[t->c];
    double d = 2.0 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
    if (d == 0.0) {
        /* collinear: a circle no point can fall into would keep a flat triangle, so take all */
        t->cx = 0.0;
        t->cy = 0.0;
        t->r2 = INFINITY;
        return;
    }
    double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
    t->cx = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
    t->cy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
    t->r2 = (ax - t->cx) * (ax - t->cx) + (ay - t->cy) * (ay - t->cy);
}

/*
 * Triangulates n points (x[i], y[i]). Returns the number of triangles written to out (3 indices each),
 * or -1 when memory runs out. out must hold 3 * (2n + 1) ints.
 */
static int triangulate(int n, double *x, double *y, int *out) {
    double minX = x[0], maxX = x[0], minY = y[0], maxY = y[0];
    for (int i = 1; i < n; i++) {
        if (x[i] < minX) minX = x[i];
        if (x[i] > maxX) maxX = x[i];
        if (y[i] < minY) minY = y[i];
        if (y[i] > maxY) maxY = y[i];
    }
    double span = fmax(maxX - minX, maxY - minY);
    if (span == 0.0) span = 1.0;
    double midX = (minX + maxX) / 2.0, midY = (minY + maxY) / 2.0;
    /* super triangle far around every point */
    x[n] = midX - 40.0 * span;     y[n] = midY - 20.0 * span;
    x[n + 1] = midX + 40.0 * span; y[n + 1] = midY - 20.0 * span;
    x[n + 2] = midX;               y[n + 2] = midY + 40.0 * span;

    int capacity = 2 * (n + 3) + 1;
    Triangle *tris = malloc(sizeof(Triangle) * capacity);
    int *edges = malloc(sizeof(int) * 2 * 3 * capacity);
    if (tris == NULL || edges == NULL) {
        free(tris);
        free(edges);
        return -1;
    }
    int count = 1;
    tris[0].a = n; tris[0].b = n + 1; tris[0].c = n + 2;
    circumcircle(&tris[0], x, y);

    double eps = span * 1e-9;
    for (int p = 0; p < n; p++) {
        double px = x[p], py = y[p];
        /* a point lying on an earlier one stays out of the triangulation */
        int duplicate = 0;
        for (int q = 0; q < p && !duplicate; q++) {
            duplicate = fabs(x[q] - px) <= eps && fabs(y[q] - py) <= eps;
        }
        if (duplicate) continue;
        int edgeCount = 0;
        /* remove every triangle whose circumcircle holds the point, keeping its edges */
        for (int t = 0; t < count;) {
            double dx = px - tris[t].cx, dy = py - tris[t].cy;
            if (dx * dx + dy * dy < tris[t].r2) {
                int v[3] = {tris[t].a, tris[t].b, tris[t].c};
                for (int e = 0; e < 3; e++) {
                    edges[2 * edgeCount] = v[e];
                    edges[2 * edgeCount + 1] = v[(e + 1) % 3];
                    edgeCount++;
                }
                tris[t] = tris[--count];
            } else {
                t++;
            }
        }
        /* edges shared by two removed triangles are inside the hole: drop both copies */
        for (int i = 0; i < edgeCount; i++) {
            if (edges[2 * i] < 0) continue;
            for (int j = i + 1; j < edgeCount; j++) {
                if ((edges[2 * i] == edges[2 * j] && edges[2 * i + 1] == edges[2 * j + 1])
                        || (edges[2 * i] == edges[2 * j + 1] && edges[2 * i + 1] == edges[2 * j])) {
                    edges[2 * i] = edges[2 * j] = -1;
                    break;
                }
            }
        }
        /* fill the hole with triangles from its boundary to the point */
        for (int i = 0; i < edgeCount; i++) {
            if (edges[2 * i] < 0) continue;
            if (count == capacity) {
                int newCapacity = capacity * 2;
                Triangle *moreTris = realloc(tris, sizeof(Triangle) * newCapacity);
                if (moreTris == NULL) { free(tris); free(edges); return -1; }
                tris = moreTris;
                int *moreEdges = realloc(edges, sizeof(int) * 2 * 3 * newCapacity);
                if (moreEdges == NULL) { free(tris); free(edges); return -1; }
                edges = moreEdges;
                capacity = newCapacity;
            }
            tris[count].a = edges[2 * i];
            tris[count].b = edges[2 * i + 1];
            tris[count].c = p;
            circumcircle(&tris[count], x, y);
            count++;
        }
    }

    /* keep the triangles that use no corner of the super triangle */
    int result = 0;
    for (int t = 0; t < count; t++) {
        if (tris[t].a >= n || tris[t].b >= n || tris[t].c >= n) continue;
        out[3 * result] = tris[t].a;
        out[3 * result + 1] = tris[t].b;
        out[3 * result + 2] = tris[t].c;
        result++;
    }
    free(tris);
    free(edges);
    return result;
}

JNIEXPORT jintArray JNICALL
Java_com_calroren_facemorphing_MorphLib_triangulate(JNIEnv *env, jclass clazz, jfloatArray pts, jint goalNb) {
    (void) clazz;
    jsize length = pts == NULL ? 0 : (*env)->GetArrayLength(env, pts);
    int n = goalNb;
    if (n > length / 2) n = length / 2;
    if (n < 3) {
        return (*env)->NewIntArray(env, 0);
    }
    double *x = malloc(sizeof(double) * (n + 3));
    double *y = malloc(sizeof(double) * (n + 3));
    int *out = malloc(sizeof(int) * 3 * (2 * n + 1));
    jfloat *values = (*env)->GetFloatArrayElements(env, pts, NULL);
    if (x == NULL || y == NULL || out == NULL || values == NULL) {
        free(x);
        free(y);
        free(out);
        if (values != NULL) (*env)->ReleaseFloatArrayElements(env, pts, values, JNI_ABORT);
        return NULL;
    }
    for (int i = 0; i < n; i++) {
        x[i] = values[2 * i];
        y[i] = values[2 * i + 1];
    }
    (*env)->ReleaseFloatArrayElements(env, pts, values, JNI_ABORT);

    int triangles = triangulate(n, x, y, out);
    jintArray result = NULL;
    if (triangles >= 0) {
        result = (*env)->NewIntArray(env, 3 * triangles);
        if (result != NULL) (*env)->SetIntArrayRegion(env, result, 0, 3 * triangles, out);
    }
    free(x);
    free(y);
    free(out);
    return result;
}
