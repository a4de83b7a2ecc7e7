/*
 * Keeps a face-morph project as a list of FaceCrop entries stored in one folder, finds faces in
 * imported bitmaps with ML Kit, and renders animation frames by warping and blending consecutive
 * crops. The list, the selected index and the label are written to doc.dat by save and read back
 * by openProject in the same order, so openProject must set the folder before any save can write.
 * detectFaces blocks on each detection task and is meant to run off the main thread, which is
 * where loadImages' import thread comes in. Frame rendering maps a 0..1 progress value to a pair
 * of crops, and blend then warps them triangle by triangle, reusing a triangulation kept in
 * TriangulationCache between calls.
 */
package app.animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import app.common.TriangulationCache
import app.animation.AppUtils
import com.calroren.facemorphing.MorphLib
import com.calroren.facemorphing.R
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ExecutionException
import kotlin.math.max
import kotlin.math.min

class MorphDocument {
    /**
     * Project directory for doc.dat and the numbered image files; save writes nothing while it is
     * null or the directory does not exist.
     */
    @JvmField var folder: String? = null
    /**
     * Preselected row of the face dialog: 0 is the edit entry and 1 is the remove entry.
     */
    @JvmField var selectedItem: Int = 0
    @JvmField var images: ArrayList<FaceCrop> = ArrayList()
    /**
     * Index of the selected crop, -1 for none; removeImage shifts it down and save persists it.
     */
    @JvmField var selectedImage: Int = -1
    /**
     * Stored after the list and index in doc.dat; openProject resets it to "" when it cannot be
     * read.
     */
    @JvmField var label: String = ""
    /**
     * getMorphedBitmap, getImage and the write in save synchronize on this object.
     */
    val lock: Any = Any()

    /**
     * Looks only for the first crop flagged incomplete, has the tracker select it and offers edit
     * or remove in a dialog; with no incomplete crop it returns without showing anything.
     */
    fun showFaceMenu(context: Context, progressTracker: ProgressCallback) {
        var incompleteIndex = -1
        val count = images.size
        var i = 0
        // Stops at the first match, so flags [false, true, true] give incompleteIndex 1 and the
        // later incomplete crop waits for another call.
        while (true) {
            if (i >= count) {
                break
            }
            if (images[i].incomplete) {
                incompleteIndex = i
                break
            }
            i++
        }
        if (incompleteIndex == -1) return

        progressTracker.onSelectImage(incompleteIndex)

        val dialogBuilder = android.app.AlertDialog.Builder(context)
        dialogBuilder.setTitle(context.getString(R.string.not_recognized))
        val items = arrayOfNulls<CharSequence>(2)
        for (j in 0..1) {
            items[j] = ""
        }
        items[0] = context.getString(R.string.edit_face)
        items[1] = context.getString(R.string.remove_face)
        // The choice listener and the OK listener both receive this document, so the row picked
        // and the confirm action work on the same instance.
        dialogBuilder.setSingleChoiceItems(items, selectedItem, SelectionClickListener(this))
        dialogBuilder.setPositiveButton(
            context.getString(android.R.string.ok),
            ConfirmClickListener(this, progressTracker)
        )
        dialogBuilder.show()
    }

    /**
     * Runs a fast landmark pass over the whole bitmap, turns each face into a FaceCrop, appends it
     * and saves right away, and returns how many faces produced a crop. Tasks.await blocks the
     * thread and may not be used on the main thread, so callers run this in the background.
     */
    @Throws(IOException::class, ExecutionException::class)
    fun detectFaces(
        activity: FragmentActivity,
        folderPath: String,
        sourceBitmap: Bitmap,
        scale: Float,
        progressTracker: ProgressCallback
    ): Int {
        // Contours are not requested in this first pass, so allContours normally comes back empty
        // and faces go through the cropped second pass below.
        val detectorOptions =
            FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setMinFaceSize(scale)
                .build()
        // Rotation 0 treats the bitmap as already upright.
        val sourceImage = InputImage.fromBitmap(sourceBitmap, 0)

        val detector = FaceDetection.getClient(detectorOptions)
        val detectTask = detector.process(sourceImage)
        // blocks until detection has finished
        Tasks.await(detectTask)
        // Counts only faces that end up as a crop; a contour-less face with no saved crop is
        // skipped by the continue further down.
        var facesFound = 0
        if (detectTask.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            val faces = detectTask.result as List<Face>
            for (face in faces) {
                if (face == null) continue
                var saved = false
                val contours = face.allContours
                val boundingBox: Rect = face.boundingBox
                if (contours.size == 0) {
                    // no contours found: detect again on the cropped face only, its box kept inside the image
                    boundingBox.intersect(0, 0, sourceBitmap.width, sourceBitmap.height)
                    val subBitmap =
                        Bitmap.createBitmap(sourceBitmap, boundingBox.left, boundingBox.top, boundingBox.width(), boundingBox.height())
                    // The second pass asks for all contours with the accurate mode and a small
                    // minimum face size, because the crop is expected to be mostly face.
                    val subOptions =
                        FaceDetectorOptions.Builder()
                            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                            .setMinFaceSize(0.1f)
                            .build()
                    val subImage = InputImage.fromBitmap(subBitmap, 0)
                    val subDetector = FaceDetection.getClient(subOptions)
                    val subTask = subDetector.process(subImage)
                    Tasks.await(subTask)
                    if (subTask.isSuccessful) {
                        val subFaces = subTask.result as List<*>?
                        if (subFaces != null && subFaces.size != 0) {
                            // Only the first face found inside the crop is used.
                            val firstFace = subFaces[0] as Face
                            val subContours = firstFace.allContours
                            // Landmarks are only built when the contour count equals
                            // LandmarkIndexMap.pointCount; otherwise the crop is made from the box
                            // alone.
                            if (subContours.size == LandmarkIndexMap.pointCount) {
                                val landmarks = arrayOfNulls<Array<PointF?>>(LandmarkIndexMap.pointCount)
                                var si = 0
                                while (si < subContours.size) {
                                    val contour = subContours[si]
                                    // Contour types missing from pointIndexMap are skipped and
                                    // their slot stays null.
                                    val idx = LandmarkIndexMap.pointIndexMap[contour.faceContourType]
                                    if (idx != null) {
                                        val pointArray = contour.points
                                        landmarks[idx] = arrayOfNulls(pointArray.size)
                                        var pi = 0
                                        for (point in pointArray) {
                                            if (landmarks[idx] != null) {
                                                // points are relative to the crop, move them back into the source image
                                                landmarks[idx]!![pi] = PointF(
                                                    point.x + boundingBox.left,
                                                    point.y + boundingBox.top
                                                )
                                            }
                                            pi++
                                        }
                                    }
                                    si++
                                }
                                // Boxes of 20 pixels or less in width or height are dropped, which
                                // leaves saved false.
                                if (boundingBox.width() > 20 && boundingBox.height() > 20) {
                                    val faceCrop =
                                        FaceCrop(activity, this, folderPath, landmarks, boundingBox, sourceBitmap)
                                    images.add(faceCrop)
                                    save()
                                    // The tracker is called on the UI thread after each crop is
                                    // added and saved.
                                    activity.runOnUiThread { progressTracker.onCancelled() }
                                    saved = true
                                }
                            } else {
                                if (boundingBox.width() > 20 && boundingBox.height() > 20) {
                                    val faceCrop =
                                        FaceCrop(activity, this, folderPath, boundingBox, sourceBitmap)
                                    images.add(faceCrop)
                                    save()
                                    activity.runOnUiThread { progressTracker.onCancelled() }
                                    saved = true
                                }
                            }
                        }
                    }
                    // Skips the facesFound increment for a face that gave no crop.
                    if (!saved) continue
                } else {
                    // These points come from the full-image pass, so they are already in source
                    // coordinates and need no offset.
                    val contours = face.allContours
                    val landmarks = arrayOfNulls<Array<PointF?>>(LandmarkIndexMap.pointCount)
                    // Unlike the cropped pass, this branch applies no minimum box size.
                    if (contours.size == LandmarkIndexMap.pointCount) {
                        for (contour in contours) {
                            val idx = LandmarkIndexMap.pointIndexMap[contour.faceContourType] ?: continue
                            val pointArray = contour.points
                            landmarks[idx] = arrayOfNulls(pointArray.size)
                            var pi = 0
                            for (point in pointArray) {
                                if (landmarks[idx] != null) {
                                    landmarks[idx]!![pi] = point
                                }
                                pi++
                            }
                        }
                        val faceCrop =
                            FaceCrop(activity, this, folderPath, landmarks, boundingBox, sourceBitmap)
                        images.add(faceCrop)
                        save()
                        activity.runOnUiThread { progressTracker.onCancelled() }
                    } else {
                        val faceCrop =
                            FaceCrop(activity, this, folderPath, boundingBox, sourceBitmap)
                        images.add(faceCrop)
                        save()
                        activity.runOnUiThread { progressTracker.onCancelled() }
                    }
                }
                facesFound++
            }
            // onError is posted only inside this branch. Outside it, the method
            // returns 0 and posts no callback.
            activity.runOnUiThread { progressTracker.onError() }
        }
        // Returns 0 when the first detection did not succeed.
        return facesFound
    }

    /**
     * Ignores an empty list and any out-of-range index; with a single image only index 0 can be
     * removed.
     */
    fun removeImage(index: Int) {
        if (images.size == 0) return
        if (images.size == 1 && index != 0) return

        if (index < images.size && index >= 0) {
            // Keeps selectedImage in step with the shifted list: selected 2 and removing 1 or 2
            // gives 1, and selected 0 removing 0 gives -1.
            if (index <= selectedImage) {
                selectedImage--
            }
            val removed = images.removeAt(index)
            val removedPath = removed.filePath
            // File.delete returns false on failure, and that result is not checked.
            File(removedPath).delete()

            // drop cached entries that belong to the removed file
            val pool = BitmapCache.pool
            // Clears the first three pool slots whose path equals the removed file's path, so a
            // later load cannot return a bitmap of the deleted image.
            for (i in 0 until 3) {
                val holder = pool[i]
                if (holder != null && (holder.path as String).compareTo(removedPath) == 0) {
                    pool[i] = null
                }
            }
            save()
        }
    }

    /**
     * The import runs on a new thread; the method returns at once, with progress reported through
     * the tracker.
     */
    fun loadImages(activity: FragmentActivity, imageUris: ArrayList<Uri>, progressTracker: ProgressCallback) {
        progressTracker.onImportStarted()
        // onImportStarted runs on the calling thread before the import thread starts.
        Thread(ImportImagesTask(imageUris, this, activity, progressTracker)).start()
    }

    /**
     * Maps progress over the whole sequence to one pair of crops and the progress within that
     * pair. Without loop and going forward with 4 images, progress 0.6 gives index 2 and
     * morphProgress 0.4, so images[2] is blended toward images[3]. Progress 0.8 gives index 3,
     * which wraps to images[0]. Backward mode spreads progress over one step fewer.
     */
    fun getMorphedBitmap(
        progress: Float,
        size: Int,
        forward: Boolean,
        loop: Boolean,
        scale: Float
    ): Bitmap? {
        synchronized(lock) {
            // At the end of the range, backward mode returns the last image and forward mode the
            // first; in loop mode cropWarpBitmap is also called at 0 before the first image is
            // loaded.
            if (progress >= 1.0f) {
                if (!forward) {
                    return images[images.size - 1].loadScaledBitmap(size, scale)
                }
                if (loop) {
                    WarpUtils.cropWarpBitmap(images[0], 0.0f, size, scale)
                }
                val bitmap = images[0].loadScaledBitmap(size, scale)
                return bitmap
            }
            if (images.size > 1) {
                var totalImages = images.size
                if (!forward) {
                    totalImages--
                }
                var totalImagesF = totalImages.toFloat()
                // Loop adds two extra steps going forward and one going backward, for the warp-in
                // and warp-out of images[0].
                if (loop) {
                    totalImagesF += if (forward) 2.0f else 1.0f
                }
                val index = (progress * totalImagesF).toInt()
                // The fraction left inside the current step, scaled back to 0..1: with 5 steps,
                // progress 0.5 gives index 2 and (0.5 - 0.4) * 5 = 0.5.
                val morphProgress = (progress - (1.0f / totalImagesF) * index) * totalImagesF
                if (loop) {
                    // With 3 images and 5 steps, step 0 warps images[0] in, steps 1 and 2 blend 0
                    // to 1 and 1 to 2, step 3 blends images[2] to images[0], and step 4 warps
                    // images[0] back out with the progress reversed.
                    val nextIndex = if (index >= images.size) 0 else index
                    if (index == 0) {
                        return WarpUtils.cropWarpBitmap(images[0], morphProgress, size, scale)
                    }
                    if (index >= images.size + 1) {
                        return WarpUtils.cropWarpBitmap(images[0], 1.0f - morphProgress, size, scale)
                    }
                    val morphed =
                        Companion.blend(images[index - 1], images[nextIndex], morphProgress, size, scale)
                    return morphed
                }
                val nextIndex = if (index < images.size - 1) index + 1 else 0
                val morphed = Companion.blend(images[index], images[nextIndex], morphProgress, size, scale)
                return morphed
            }
            // A single image is returned unblended.
            val bitmap = images[0].loadScaledBitmap(size, scale)
            return bitmap
        }
    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    fun getImage(index: Int): FaceCrop? {
        synchronized(lock) {
            if (index < 0) {
                return null
            }
            if (index >= images.size) {
                return null
            }
            return images[index]
        }
    }

    /**
     * Returns the first unused name counting from 1: if "MorphImage 1.jpg" exists it tries 2, and
     * so on. The file itself is not created here.
     */
    fun nextImagePath(): String {
        var counter = 1
        while (true) {
            val file = File(folder, "MorphImage " + Integer.toString(counter) + ".jpg")
            counter++
            if (!file.exists()) {
                return file.path
            }
        }
    }

    /**
     * Sets the folder even when doc.dat is missing, so later saves go there. Any read error is
     * caught and ignored, leaving the fields that were already assigned, for example images set
     * but selectedImage unchanged when readInt fails.
     */
    fun openProject(documentFolder: String) {
        folder = documentFolder
        try {
            val datFile = File(folder, "doc.dat")
            if (!datFile.exists()) {
                return
            }
            FileInputStream(datFile).use { fileInputStream ->
                val objectInputStream = ObjectInputStream(fileInputStream)
                // The read order (list, int, label) must match the write order in save.
                @Suppress("UNCHECKED_CAST")
                val loaded = objectInputStream.readObject() as ArrayList<FaceCrop>
                images = loaded
                selectedImage = objectInputStream.readInt()
                // The label is read in its own try, so a file without one still loads, with label
                // "".
                try {
                    val obj = objectInputStream.readObject()
                    label = obj as String
                } catch (t: Throwable) {
                    label = ""
                }
                objectInputStream.close()
            }
        } catch (e: Exception) {
        }
    }

    val count: Int
        get() = images.size

    /**
     * Writes only when the folder is set and exists and the list is not empty; the list, the
     * selected index and the label are written in this order under lock.
     */
    fun save() {
        val folderPath = folder ?: return
        if (!File(folderPath).exists()) {
            return
        }
        if (images.size == 0) {
            return
        }
        synchronized(lock) {
            val datFile = File(folder, "doc.dat")
            FileOutputStream(datFile).use { fileOutputStream ->
                val objectOutputStream = ObjectOutputStream(fileOutputStream)
                objectOutputStream.writeObject(images)
                objectOutputStream.writeInt(selectedImage)
                objectOutputStream.writeObject(label)
                objectOutputStream.close()
            }
        }
    }

    companion object {
        /**
         * Draws faceB over faceA at the given alpha, where 0 keeps A's shape and 1 gives B's. If A
         * cannot be loaded the result is null, and if B cannot be loaded, A's bitmap is returned
         * as it is. The result starts as a copy of A, so areas outside the triangles show A. Each
         * triangle of A is warped to the interpolated shape and drawn opaque, then B's matching
         * triangle is warped to the same shape and drawn over it at alpha. When no triangulation
         * is available, the method falls back to a plain cross-fade.
         */
        @JvmStatic
        fun blend(
            faceA: FaceCrop,
            faceB: FaceCrop,
            alpha: Float,
            size: Int,
            scale: Float
        ): Bitmap? {
            val bitmapASample = faceA.loadScaledBitmap(size, scale) ?: return null
            val bitmapBSample = faceB.loadScaledBitmap(size, scale) ?: return bitmapASample
            val sampledB = AppUtils.ensureMutable(bitmapBSample)

            sampledB.config
            faceA.refitIfIncomplete()
            faceB.refitIfIncomplete()

            val blendedBitmap = Bitmap.createBitmap(bitmapASample)
            val result = AppUtils.ensureMutable(blendedBitmap)
            val resultCanvas = Canvas(result)

            // Scratch bitmap that holds one warped triangle at a time; it has the same size as A.
            val warpBitmap = Bitmap.createBitmap(
                bitmapASample.width,
                bitmapASample.height,
                Bitmap.Config.ARGB_8888
            )
            val warpCanvas = Canvas(warpBitmap)
            resultCanvas.drawColor(0)

            var cachedSize = TriangulationCache.cachedSize

            val pathA = faceA.filePath
            val pathB = faceB.filePath
            var triangleIndices: IntArray? = TriangulationCache.cachedTriangles

            // the cached triangulation is reused for the same pair of images in either order
            if (cachedSize != size
                || (pathA.compareTo(TriangulationCache.cachedFirst) != 0
                        || pathB.compareTo(TriangulationCache.cachedSecond) != 0)
                && (pathA.compareTo(TriangulationCache.cachedSecond) != 0
                        || pathB.compareTo(TriangulationCache.cachedFirst) != 0)
                || triangleIndices == null
            ) {
                val pointsA = faceA.buildMaskPoints(size, scale)
                val pointsB = faceB.buildMaskPoints(size, scale)
                triangleIndices = null
                if (pointsA != null && pointsB != null) {
                    // Point lists of different lengths leave triangleIndices null, which selects
                    // the cross-fade fallback, and the cache is left untouched.
                    if (pointsA.size != pointsB.size) {
                        triangleIndices = null
                    } else {
                        // triangulate the average of both point sets
                        val average = java.util.ArrayList<PointF>()
                        val limit = pointsA.size - 1
                        if (limit >= 0) {
                            for (index in 0..limit) {
                                val pointA = pointsA[index]
                                val pointB = pointsB[index]
                                if (pointA != null && pointB != null) {
                                    average.add(PointF((pointA.x + pointB.x) / 2.0f, (pointA.y + pointB.y) / 2.0f))
                                }
                            }
                        }
                        TriangulationCache.cachedFirst = pathA
                        TriangulationCache.cachedSecond = pathB
                        TriangulationCache.cachedSize = size
                        // The indices are used below as three entries per triangle, each pointing
                        // into the point lists of both faces.
                        triangleIndices = MorphLib.triangulatePoints(average.toTypedArray())
                        TriangulationCache.cachedTriangles = triangleIndices
                    }
                }
            }

            val paint = Paint()
            // For example alpha 0.5 gives 127.
            val alphaValue = (255.0f * alpha).toInt()
            paint.alpha = alphaValue

            if (triangleIndices == null) {
                // Fallback: B is drawn over the copy of A at the morph alpha, with no warping.
                resultCanvas.drawBitmap(sampledB, 0.0f, 0.0f, paint)
            } else {
                val triangleCount = triangleIndices.size / 3
                // The point lists are built again for drawing, using the same size and scale as
                // the triangulation.
                val pointsA = faceA.buildMaskPoints(size, scale)
                val pointsB = faceB.buildMaskPoints(size, scale)

                val paint2 = Paint()
                var triangle = 0
                while (triangle < triangleCount) {
                    val points1 = FloatArray(6)
                    var indexIndex = triangle * 3
                    var index = triangleIndices[indexIndex]

                    points1[0] = pointsA!![index]!!.x
                    points1[1] = pointsA[index]!!.y
                    indexIndex++
                    index = triangleIndices[indexIndex]
                    points1[2] = pointsA[index]!!.x
                    points1[3] = pointsA[index]!!.y
                    indexIndex++
                    index = triangleIndices[indexIndex]
                    points1[4] = pointsA[index]!!.x
                    points1[5] = pointsA[index]!!.y

                    val points2 = FloatArray(6)
                    indexIndex = triangle * 3
                    points2[0] = pointsB!![triangleIndices[indexIndex]]!!.x
                    points2[1] = pointsB[triangleIndices[indexIndex]]!!.y
                    indexIndex++
                    points2[2] = pointsB[triangleIndices[indexIndex]]!!.x
                    points2[3] = pointsB[triangleIndices[indexIndex]]!!.y
                    indexIndex++
                    points2[4] = pointsB[triangleIndices[indexIndex]]!!.x
                    points2[5] = pointsB[triangleIndices[indexIndex]]!!.y

                    // interpolated triangle between both faces
                    val morphedPoints = FloatArray(6)
                    val beta = 1.0f - alpha
                    var pointIndex = 0
                    while (pointIndex < 6) {
                        // Moves each vertex linearly between the faces: x 100 in A and 140 in B at
                        // alpha 0.25 gives 110.
                        morphedPoints[pointIndex] = points1[pointIndex] * beta + points2[pointIndex] * alpha
                        morphedPoints[pointIndex + 1] =
                            points1[pointIndex + 1] * beta + points2[pointIndex + 1] * alpha
                        pointIndex += 2
                    }

                    // The box is grown by 2 pixels on each side to cover the rounding and the
                    // antialiased edges, so (10, 20, 30, 40) becomes (8, 18, 32, 42).
                    val morphedRect = Rect(
                        min(morphedPoints[0], min(morphedPoints[2], morphedPoints[4])).toInt(),
                        min(morphedPoints[1], min(morphedPoints[3], morphedPoints[5])).toInt(),
                        max(morphedPoints[0], max(morphedPoints[2], morphedPoints[4])).toInt(),
                        max(morphedPoints[1], max(morphedPoints[3], morphedPoints[5])).toInt()
                    )
                    morphedRect.inset(-2, -2)

                    val pointsRect1 = Rect(
                        min(points1[0], min(points1[2], points1[4])).toInt(),
                        min(points1[1], min(points1[3], points1[5])).toInt(),
                        max(points1[0], max(points1[2], points1[4])).toInt(),
                        max(points1[1], max(points1[3], points1[5])).toInt()
                    )
                    pointsRect1.inset(-2, -2)

                    val pointsRect2 = Rect(
                        min(points2[0], min(points2[2], points2[4])).toInt(),
                        min(points2[1], min(points2[3], points2[5])).toInt(),
                        max(points2[0], max(points2[2], points2[4])).toInt(),
                        max(points2[1], max(points2[3], points2[5])).toInt()
                    )
                    pointsRect2.inset(-2, -2)

                    val matrixA = Matrix()
                    // Three point pairs define the affine map from A's triangle to the morphed
                    // triangle.
                    matrixA.setPolyToPoly(points1, 0, morphedPoints, 0, 3)
                    val matrixB = Matrix()
                    matrixB.setPolyToPoly(points2, 0, morphedPoints, 0, 3)

                    // warp the triangle of the first face and draw it opaque
                    warpCanvas.save()
                    // Clears the scratch with SRC mode, so pixels from the previous triangle do
                    // not carry into this one.
                    warpCanvas.drawColor(0, PorterDuff.Mode.SRC)
                    warpCanvas.setMatrix(matrixA)

                    val clipPath1 = Path()
                    clipPath1.moveTo(points1[0], points1[1])
                    clipPath1.lineTo(points1[2], points1[3])
                    clipPath1.lineTo(points1[4], points1[5])
                    clipPath1.lineTo(points1[0], points1[1])

                    paint.color = -16777216
                    paint.strokeWidth = 0.5f
                    paint.style = Paint.Style.FILL

                    // Draws A's triangle region through matrixA, so it lands on the morphed
                    // triangle in the scratch.
                    warpCanvas.drawBitmap(bitmapASample, pointsRect1, pointsRect1, paint2)
                    // Called with the morphed triangle and its box before that box of the scratch
                    // is copied into the result.
                    WarpUtils.clearOutsideTriangle(warpBitmap, morphedPoints, morphedRect)

                    paint.alpha = 255
                    // A goes down fully opaque first, so B's translucent pass below blends over
                    // A's warped pixels and not over leftovers.
                    resultCanvas.drawBitmap(warpBitmap, morphedRect, morphedRect, paint)
                    warpCanvas.restore()

                    // warp the triangle of the second face and blend it over with the morph alpha
                    warpCanvas.save()
                    warpCanvas.drawColor(0, PorterDuff.Mode.SRC)
                    warpCanvas.setMatrix(matrixB)

                    val clipPath2 = Path()
                    clipPath2.moveTo(points2[0], points2[1])
                    clipPath2.lineTo(points2[2], points2[3])
                    clipPath2.lineTo(points2[4], points2[5])
                    clipPath2.lineTo(points2[0], points2[1])

                    warpCanvas.drawBitmap(sampledB, pointsRect2, pointsRect2, paint2)
                    WarpUtils.clearOutsideTriangle(warpBitmap, morphedPoints, morphedRect)

                    // B is blended at the morph alpha, so at alpha 0.5 about half of B shows over
                    // A.
                    paint.alpha = alphaValue
                    resultCanvas.drawBitmap(warpBitmap, morphedRect, morphedRect, paint)
                    warpCanvas.restore()
                    triangle++
                }
            }
            return result
        }

        @JvmStatic
        fun getFrameSize(context: Context): Int {
            // Frame size preference: 1 gives 1080 and 2 gives 2160; any other value, including the
            // default 0 when nothing is stored, gives 640.
            val sizePref = PreferenceManager.getDefaultSharedPreferences(context).getInt("framesize", 0)
            return when (sizePref) {
                1 -> 1080
                2 -> 2160
                else -> 640
            }
        }
    }
}
