/*
 * Animated GIF writer behind com.calroren.facemorphing.GifAnimator (library stmorphlib3).
 *
 * Use: calcPalette(bitmap) for every frame (a colour histogram over all of them), then
 * start(width, height, path, fps, dither), which builds one 256-colour palette from the histogram
 * by median cut and writes the GIF89a header with the NETSCAPE2.0 loop extension, then
 * addFrame(bitmap) for every frame (one image each, shown 1/fps s, Floyd-Steinberg dithered when
 * dither is 1, LZW-compressed), then end(), which writes the trailer, closes the file and clears
 * the histogram. Pixels are read through Bitmap's own Java methods (getWidth, getHeight, getPixels).
 * Every function returns 0 on success and -1 on failure.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BINS 32768 /* 5 bits per channel */
#define MAX_COLORS 256

typedef struct {
    uint32_t count;
    uint64_t r, g, b;
} Bin;

typedef struct {
    int start, end; /* range in entries[] */
    uint64_t count;
    int axis, range;
} Box;

static Bin histogram[BINS];
static int entries[BINS]; /* indices of non-empty bins, reordered by the median cut */

static FILE *out;
static int screenWidth, screenHeight, frameDelay, useDither;
static uint8_t palette[MAX_COLORS][3];
static int paletteSize;
static uint8_t nearest[BINS]; /* 15-bit colour -> palette index */

static int binIndex(int r, int g, int b) {
    return ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
}

/* Reads the pixels of an android.graphics.Bitmap as ARGB ints; the caller frees them. */
static jint *readPixels(JNIEnv *env, jobject bitmap, int *width, int *height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL) {
        return NULL;
    }
    int w = (*env)->CallIntMethod(env, bitmap, getWidth);
    int h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (w <= 0 || h <= 0) {
        return NULL;
    }
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, array);
        return NULL;
    }
    jint *pixels = malloc(sizeof(jint) * (size_t) w * h);
    if (pixels != NULL) {
        (*env)->GetIntArrayRegion(env, array, 0, w * h, pixels);
    }
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, cls);
    *width = w;
    *height = h;
    return pixels;
}

/* ---- palette: median cut over the histogram ---- */

static int sortAxis;

static int channelOf(int bin, int axis) {
    return (bin >> (10 - 5 * axis)) & 31;
}

static int compareBins(const void *a, const void *b) {
    return channelOf(*(const int *) a, sortAxis) - channelOf(*(const int *) b, sortAxis);
}

static void measure(Box *box) {
    int lo[3] = {31, 31, 31}, hi[3] = {0, 0, 0};
    box->count = 0;
    for (int i = box->start; i < box->end; i++) {
        int bin = entries[i];
        for (int axis = 0; axis < 3; axis++) {
            int c = channelOf(bin, axis);
            if (c < lo[axis]) lo[axis] = c;
            if (c > hi[axis]) hi[axis] = c;
        }
        box->count += histogram[bin].count;
    }
    box->axis = 0;
    box->range = -1;
    for (int axis = 0; axis < 3; axis++) {
        if (hi[axis] - lo[axis] > box->range) {
            box->range = hi[axis] - lo[axis];
            box->axis = axis;
        }
    }
}

static void buildPalette(void) {
    static Box boxes[MAX_COLORS];
    int used = 0;
    for (int bin = 0; bin < BINS; bin++) {
        if (histogram[bin].count > 0) {
            entries[used++] = bin;
        }
    }
    memset(palette, 0, sizeof(palette));
    if (used == 0) {
        paletteSize = 1;
        memset(nearest, 0, sizeof(nearest));
        return;
    }
    int boxCount = 1;
    boxes[0].start = 0;
    boxes[0].end = used;
    measure(&boxes[0]);
    while (boxCount < MAX_COLORS) {
        /* split the box with the most pixels times colour spread */
        int best = -1;
        double bestScore = 0;
        for (int i = 0; i < boxCount; i++) {
            double score = (double) boxes[i].count * boxes[i].range;
            if (boxes[i].end - boxes[i].start > 1 && boxes[i].range > 0 && score > bestScore) {
                bestScore = score;
                best = i;
            }
        }
        if (best < 0) {
            break;
        }
        Box *box = &boxes[best];
        sortAxis = box->axis;
        qsort(entries + box->start, box->end - box->start, sizeof(int), compareBins);
        /* the median by pixel count, leaving at least one bin on each side */
        uint64_t half = box->count / 2, sum = 0;
        int split = box->start + 1;
        for (int i = box->start; i < box->end - 1; i++) {
            sum += histogram[entries[i]].count;
            split = i + 1;
            if (sum >= half) {
                break;
            }
        }
        Box *next = &boxes[boxCount++];
        next->start = split;
        next->end = box->end;
        box->end = split;
        measure(box);
        measure(next);
    }
    for (int i = 0; i < boxCount; i++) {
        uint64_t r = 0, g = 0, b = 0, n = 0;
        for (int j = boxes[i].start; j < boxes[i].end; j++) {
            Bin *bin = &histogram[entries[j]];
            r += bin->r;
            g += bin->g;
            b += bin->b;
            n += bin->count;
        }
        palette[i][0] = (uint8_t) (r / n);
        palette[i][1] = (uint8_t) (g / n);
        palette[i][2] = (uint8_t) (b / n);
    }
    paletteSize = boxCount;
    for (int bin = 0; bin < BINS; bin++) {
        int r = (channelOf(bin, 0) << 3) | 4, g = (channelOf(bin, 1) << 3) | 4, b = (channelOf(bin, 2) << 3) | 4;
        int bestIndex = 0, bestDistance = 1 << 30;
        for (int i = 0; i < paletteSize; i++) {
            int dr = r - palette[i][0], dg = g - palette[i][1], db = b - palette[i][2];
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
        }
        nearest[bin] = (uint8_t) bestIndex;
    }
}

/* ---- LZW, written in sub-blocks of at most 255 bytes ---- */

#define HASH_SIZE 8192

static uint8_t block[256];
static int blockLength;
static uint32_t bitBuffer;
static int bitCount;

static void putBits(int code, int size) {
    bitBuffer |= (uint32_t) code << bitCount;
    bitCount += size;
    while (bitCount >= 8) {
        block[blockLength++] = (uint8_t) (bitBuffer & 0xff);
        bitBuffer >>= 8;
        bitCount -= 8;
        if (blockLength == 255) {
            fputc(255, out);
            fwrite(block, 1, 255, out);
            blockLength = 0;
        }
    }
}

static void writeLzw(const uint8_t *indices, int count) {
    static int32_t keys[HASH_SIZE];
    static int16_t codes[HASH_SIZE];
    const int clearCode = 256, endCode = 257;
    int codeSize = 9, nextCode = 258;

    fputc(8, out); /* minimum code size */
    blockLength = 0;
    bitBuffer = 0;
    bitCount = 0;
    memset(keys, -1, sizeof(keys));
    putBits(clearCode, codeSize);

    int prefix = indices[0];
    for (int i = 1; i < count; i++) {
        int c = indices[i];
        int32_t key = (c << 12) | prefix;
        uint32_t slot = ((uint32_t) key * 2654435761u) >> 19;
        int found = -1;
        while (keys[slot] != -1) {
            if (keys[slot] == key) {
                found = codes[slot];
                break;
            }
            slot = (slot + 1) & (HASH_SIZE - 1);
        }
        if (found >= 0) {
            prefix = found;
            continue;
        }
        putBits(prefix, codeSize);
        /* the decoder, one entry behind, widens its codes when its table reaches 2^size */
        if (nextCode >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        prefix = c;
        if (nextCode < 4096) {
            keys[slot] = key;
            codes[slot] = (int16_t) nextCode++;
        } else {
            putBits(clearCode, codeSize);
            memset(keys, -1, sizeof(keys));
            codeSize = 9;
            nextCode = 258;
        }
    }
    putBits(prefix, codeSize);
    if (nextCode >= (1 << codeSize) && codeSize < 12) {
        codeSize++;
    }
    putBits(endCode, codeSize);
    if (bitCount > 0) {
        putBits(0, 8 - bitCount);
    }
    if (blockLength > 0) {
        fputc(blockLength, out);
        fwrite(block, 1, blockLength, out);
    }
    fputc(0, out); /* block terminator */
}

static void putShort(int value) {
    fputc(value & 0xff, out);
    fputc((value >> 8) & 0xff, out);
}

/* ---- JNI ---- */

JNIEXPORT jint JNICALL
Java_com_calroren_facemorphing_GifAnimator_calcPalette(JNIEnv *env, jobject thiz, jobject bitmap) {
    int w, h;
    jint *pixels = readPixels(env, bitmap, &w, &h);
    if (pixels == NULL) {
        return -1;
    }
    for (int i = 0; i < w * h; i++) {
        int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
        Bin *bin = &histogram[binIndex(r, g, b)];
        bin->count++;
        bin->r += r;
        bin->g += g;
        bin->b += b;
    }
    free(pixels);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_calroren_facemorphing_GifAnimator_start(JNIEnv *env, jobject thiz, jint width, jint height,
                                                 jstring path, jint fps, jint dither) {
    if (out != NULL) {
        fclose(out);
        out = NULL;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file == NULL) {
        return -1;
    }
    out = fopen(file, "wb");
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (out == NULL) {
        return -1;
    }
    screenWidth = width;
    screenHeight = height;
    frameDelay = fps > 0 ? (100 + fps / 2) / fps : 0; /* hundredths of a second */
    useDither = dither;
    buildPalette();

    fwrite("GIF89a", 1, 6, out);
    putShort(width);
    putShort(height);
    fputc(0xF7, out); /* global colour table of 256 entries, 8 bits per primary */
    fputc(0, out);    /* background colour */
    fputc(0, out);    /* pixel aspect ratio */
    fwrite(palette, 1, sizeof(palette), out);
    /* NETSCAPE2.0 application extension: loop forever */
    fputc(0x21, out);
    fputc(0xFF, out);
    fputc(11, out);
    fwrite("NETSCAPE2.0", 1, 11, out);
    fputc(3, out);
    fputc(1, out);
    putShort(0);
    fputc(0, out);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_calroren_facemorphing_GifAnimator_addFrame(JNIEnv *env, jobject thiz, jobject bitmap) {
    if (out == NULL) {
        return -1;
    }
    int w, h;
    jint *pixels = readPixels(env, bitmap, &w, &h);
    if (pixels == NULL) {
        return -1;
    }
    int fw = w < screenWidth ? w : screenWidth;
    int fh = h < screenHeight ? h : screenHeight;
    uint8_t *indices = malloc((size_t) fw * fh);
    int *errors = calloc((size_t) 2 * 3 * (fw + 2), sizeof(int)); /* this row and the next */
    if (indices == NULL || errors == NULL) {
        free(pixels);
        free(indices);
        free(errors);
        return -1;
    }
    for (int y = 0; y < fh; y++) {
        int *current = errors + ((y & 1) ? 3 * (fw + 2) : 0);
        int *below = errors + ((y & 1) ? 0 : 3 * (fw + 2));
        memset(below, 0, sizeof(int) * 3 * (fw + 2));
        for (int x = 0; x < fw; x++) {
            jint p = pixels[y * w + x];
            int rgb[3] = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
            if (useDither) {
                for (int c = 0; c < 3; c++) {
                    int v = rgb[c] + current[3 * (x + 1) + c] / 16;
                    rgb[c] = v < 0 ? 0 : (v > 255 ? 255 : v);
                }
            }
            int index = nearest[binIndex(rgb[0], rgb[1], rgb[2])];
            indices[y * fw + x] = (uint8_t) index;
            if (useDither) {
                /* Floyd-Steinberg: 7/16 right, 3/16 below left, 5/16 below, 1/16 below right */
                for (int c = 0; c < 3; c++) {
                    int e = rgb[c] - palette[index][c];
                    current[3 * (x + 2) + c] += e * 7;
                    below[3 * x + c] += e * 3;
                    below[3 * (x + 1) + c] += e * 5;
                    below[3 * (x + 2) + c] += e;
                }
            }
        }
    }
    free(pixels);
    free(errors);

    /* graphic control extension: the frame's delay, no transparency */
    fputc(0x21, out);
    fputc(0xF9, out);
    fputc(4, out);
    fputc(0x04, out); /* disposal: leave in place */
    putShort(frameDelay);
    fputc(0, out);
    fputc(0, out);
    /* image descriptor, no local colour table */
    fputc(0x2C, out);
    putShort(0);
    putShort(0);
    putShort(fw);
    putShort(fh);
    fputc(0, out);
    writeLzw(indices, fw * fh);
    free(indices);
    return ferror(out) ? -1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_calroren_facemorphing_GifAnimator_end(JNIEnv *env, jobject thiz) {
    int result = 0;
    if (out != NULL) {
        fputc(0x3B, out); /* trailer */
        result = fclose(out) == 0 ? 0 : -1;
        out = NULL;
    }
    memset(histogram, 0, sizeof(histogram));
    return result;
}
