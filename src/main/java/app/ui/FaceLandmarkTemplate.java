/*
 * Builds, depending on the constructor argument, either a fixed face landmark template in
 * normalized coordinates or an empty concurrent map with a zero counter. Both layouts share the
 * same two public fields, whose declared types are wide enough to hold either, so a reader must
 * know which variant built the object and cast to match. The template variant fills a 15-slot
 * array of PointF groups in place and sets a bounding rectangle that encloses every vertex. Each
 * constructor call allocates its own arrays or map, so instances share no state.
 */
package app.ui;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one of two field layouts, chosen by the constructor argument: for variant 1 a
 * normalized facial landmark template (bounds and landmark groups), otherwise a concurrent
 * map paired with an atomic counter.
 *
 * <p>Template coordinates are expressed in normalized [0, 1] image space. The template
 * contains 15 groups of landmarks (contour, eyebrows, eyes, nose, mouth) with
 * 131 individual vertex positions total.</p>
 */
public final class FaceLandmarkTemplate {

    /** Template variant: the landmark vertex groups; otherwise a {@link ConcurrentHashMap}. */
    public Serializable landmarkGroups;

    /** Template variant: bounding rectangle in normalized coordinates; otherwise an {@link AtomicInteger}. */
    public Object bounds;

    /**
     * Only the exact value 1 selects the landmark template; 0, 2, negatives and every other int
     * take the map-and-counter branch.
     */
    public FaceLandmarkTemplate(int variant) {
        if (variant != 1) {
            // The map starts empty; both ConcurrentHashMap and PointF[][] are Serializable, which
            // is why the field's declared type can hold either.
            landmarkGroups = new ConcurrentHashMap<>();
            // The counter starts at 0 and is stored as Object, so callers must cast it to
            // AtomicInteger before reading or incrementing it.
            bounds = new AtomicInteger(0);
            // Returning here stops the map branch from falling through into the template code,
            // which would overwrite both fields and make every instance a template.
            return;
        }

        // The rectangle spans x from 0 to 0.75000006 and y from 0 to 1, and it contains every
        // template vertex: x runs from 0.13762745 to 0.6165432, both on the contour, and y runs
        // from 0.26123726 at the top of the contour to 0.843026 at the chin, so all 131 points
        // fall inside with a margin on every side.
        bounds = new RectF(0.0f, 0.0f, 0.75000006f, 1.0f);

        // There are fifteen slots, one per landmark group, each a separate array so groups can
        // differ in length, from 36 contour vertices down to the single points in slots 13 and 14.
        // The layout is nearly mirror-symmetric about x = 0.37882304: both nose bridge vertices
        // and the chin vertex sit on that line, and the two single points at x = 0.2405005 and
        // 0.5157554 lie about 0.138 and 0.137 from it at the same y = 0.6039157.
        PointF[][] groups = new PointF[15][];
        // The field is set to the array before its slots are filled; because it is the same array
        // object, each later groups[i] assignment is visible through landmarkGroups once the
        // constructor finishes. The contour in slot 0 runs from the top of the face down the
        // larger-x side to the chin at (0.37882304, 0.843026) and back up the smaller-x side. Each
        // eye's 16 vertices trace one closed outline, with the upper edge (smaller y) first.
        landmarkGroups = groups;

        // [0] FACE CONTOUR — 36 vertices
        groups[0] = new PointF[]{
            new PointF(0.37812793f, 0.26123726f),
            new PointF(0.42052832f, 0.26262745f),
            new PointF(0.49629292f, 0.27374884f),
            new PointF(0.54842454f, 0.2946015f),
            new PointF(0.5824838f, 0.330051f),
            new PointF(0.60681194f, 0.37245136f),
            new PointF(0.6144579f, 0.4162419f),
            new PointF(0.6165432f, 0.46837354f),
            new PointF(0.6137628f, 0.5198101f),
            new PointF(0.60681194f, 0.5719417f),
            new PointF(0.5963856f, 0.62615854f),
            new PointF(0.5797035f, 0.67968035f),
            new PointF(0.5567656f, 0.7262512f),
            new PointF(0.5317424f, 0.7589203f),
            new PointF(0.5032438f, 0.78950423f),
            new PointF(0.47683045f, 0.81035686f),
            new PointF(0.44833183f, 0.82703894f),
            new PointF(0.41010198f, 0.83885545f),
            new PointF(0.37882304f, 0.843026f),
            new PointF(0.34754407f, 0.83955055f),
            new PointF(0.30792403f, 0.82842916f),
            new PointF(0.27873033f, 0.8124421f),
            new PointF(0.25092682f, 0.79228455f),
            new PointF(0.22103803f, 0.7617007f),
            new PointF(0.19531976f, 0.72833645f),
            new PointF(0.17168677f, 0.6810705f),
            new PointF(0.15569974f, 0.62615854f),
            new PointF(0.14596851f, 0.5726367f),
            new PointF(0.1404078f, 0.52050513f),
            new PointF(0.13762745f, 0.46906862f),
            new PointF(0.13901763f, 0.41693702f),
            new PointF(0.14805377f, 0.37245136f),
            new PointF(0.17307694f, 0.33074608f),
            new PointF(0.20713626f, 0.29529658f),
            new PointF(0.25926787f, 0.27444395f),
            new PointF(0.33572757f, 0.26262745f),
        };

        // [1] RIGHT EYEBROW UPPER EDGE (viewer's left) — 5 vertices
        groups[1] = new PointF[]{
            new PointF(0.17516221f, 0.4044254f),
            new PointF(0.19531976f, 0.38426787f),
            new PointF(0.23007417f, 0.37245136f),
            new PointF(0.2745598f, 0.37384155f),
            new PointF(0.32530123f, 0.3780121f),
        };

        // [2] RIGHT EYEBROW LOWER EDGE (viewer's left) — 5 vertices
        groups[2] = new PointF[]{
            new PointF(0.18836889f, 0.41554683f),
            new PointF(0.20852643f, 0.4002549f),
            new PointF(0.23841523f, 0.39260894f),
            new PointF(0.2794254f, 0.39469418f),
            new PointF(0.33294722f, 0.40929103f),
        };

        // [3] LEFT EYEBROW UPPER EDGE (viewer's right) — 5 vertices
        groups[3] = new PointF[]{
            new PointF(0.58109367f, 0.40234017f),
            new PointF(0.56024104f, 0.38079244f),
            new PointF(0.5261817f, 0.36967102f),
            new PointF(0.48169607f, 0.37245136f),
            new PointF(0.43095464f, 0.3766219f),
        };

        // [4] LEFT EYEBROW LOWER EDGE (viewer's right) — 5 vertices
        groups[4] = new PointF[]{
            new PointF(0.567887f, 0.41346157f),
            new PointF(0.54772943f, 0.39747456f),
            new PointF(0.5178406f, 0.39052367f),
            new PointF(0.47683045f, 0.39260894f),
            new PointF(0.42330867f, 0.40859595f),
        };

        // [5] RIGHT EYE — 16 vertices
        groups[5] = new PointF[]{
            new PointF(0.21964784f, 0.45725212f),
            new PointF(0.22451347f, 0.4530816f),
            new PointF(0.23076926f, 0.44891107f),
            new PointF(0.24258575f, 0.44265527f),
            new PointF(0.26065806f, 0.43917984f),
            new PointF(0.2794254f, 0.43987492f),
            new PointF(0.29749772f, 0.44613072f),
            new PointF(0.31070438f, 0.45516685f),
            new PointF(0.3162651f, 0.46211773f),
            new PointF(0.31070438f, 0.46489808f),
            new PointF(0.299583f, 0.46698335f),
            new PointF(0.28290087f, 0.4704588f),
            new PointF(0.26482856f, 0.47184896f),
            new PointF(0.24606119f, 0.4697637f),
            new PointF(0.2342447f, 0.4655932f),
            new PointF(0.22659872f, 0.46211773f),
        };

        // [6] LEFT EYE — 16 vertices
        groups[6] = new PointF[]{
            new PointF(0.4399908f, 0.46211773f),
            new PointF(0.44555148f, 0.45516685f),
            new PointF(0.45875818f, 0.4454356f),
            new PointF(0.47683045f, 0.43917984f),
            new PointF(0.49559784f, 0.43778965f),
            new PointF(0.51367015f, 0.4419602f),
            new PointF(0.52548665f, 0.44752088f),
            new PointF(0.5317424f, 0.4523865f),
            new PointF(0.5373031f, 0.45586196f),
            new PointF(0.5296571f, 0.46142265f),
            new PointF(0.52201116f, 0.46489808f),
            new PointF(0.5094996f, 0.46906862f),
            new PointF(0.4914273f, 0.4711539f),
            new PointF(0.4740501f, 0.4704588f),
            new PointF(0.4566729f, 0.46698335f),
            new PointF(0.44555148f, 0.464203f),
        };

        // [7] UPPER LIP OUTER EDGE — 11 vertices
        groups[7] = new PointF[]{
            new PointF(0.2912419f, 0.69636244f),
            new PointF(0.29749772f, 0.69010663f),
            new PointF(0.31070438f, 0.68454593f),
            new PointF(0.3280816f, 0.67689997f),
            new PointF(0.35449493f, 0.67064416f),
            new PointF(0.3802132f, 0.6748147f),
            new PointF(0.40593147f, 0.67064416f),
            new PointF(0.43234482f, 0.67689997f),
            new PointF(0.44972202f, 0.68524104f),
            new PointF(0.46292868f, 0.69080174f),
            new PointF(0.46987957f, 0.69636244f),
        };

        // [8] UPPER LIP INNER EDGE — 9 vertices
        groups[8] = new PointF[]{
            new PointF(0.30236334f, 0.692887f),
            new PointF(0.32669142f, 0.6921919f),
            new PointF(0.34267846f, 0.692887f),
            new PointF(0.36075073f, 0.69427717f),
            new PointF(0.37951812f, 0.6949723f),
            new PointF(0.39967567f, 0.69427717f),
            new PointF(0.41774797f, 0.692887f),
            new PointF(0.4330399f, 0.6921919f),
            new PointF(0.45875818f, 0.69358206f),
        };

        // [9] LOWER LIP INNER EDGE — 9 vertices
        groups[9] = new PointF[]{
            new PointF(0.44694167f, 0.6956673f),
            new PointF(0.43721044f, 0.69636244f),
            new PointF(0.42052832f, 0.69705755f),
            new PointF(0.40176094f, 0.6984477f),
            new PointF(0.3802132f, 0.6984477f),
            new PointF(0.35936055f, 0.6977526f),
            new PointF(0.33989808f, 0.69636244f),
            new PointF(0.32391107f, 0.6956673f),
            new PointF(0.31348476f, 0.6949723f),
        };

        // [10] LOWER LIP OUTER EDGE — 9 vertices
        groups[10] = new PointF[]{
            new PointF(0.46014833f, 0.7040084f),
            new PointF(0.44694167f, 0.71165437f),
            new PointF(0.4281743f, 0.72208065f),
            new PointF(0.40523636f, 0.72903156f),
            new PointF(0.3802132f, 0.7304217f),
            new PointF(0.35519004f, 0.72903156f),
            new PointF(0.33225212f, 0.72208065f),
            new PointF(0.31348476f, 0.71165437f),
            new PointF(0.30027807f, 0.7040084f),
        };

        // [11] NOSE BRIDGE VERTICAL — 2 vertices
        groups[11] = new PointF[]{
            new PointF(0.37882304f, 0.43917984f),
            new PointF(0.37882304f, 0.59696484f),
        };

        // [12] NOSE BOTTOM HORIZONTAL — 3 vertices
        groups[12] = new PointF[]{
            new PointF(0.31904545f, 0.6136469f),
            new PointF(0.37951812f, 0.62059784f),
            new PointF(0.4386006f, 0.6136469f),
        };

        // [13] SINGLE POINT (viewer's left) — 1 vertex
        groups[13] = new PointF[]{
            new PointF(0.2405005f, 0.6039157f),
        };

        // [14] SINGLE POINT (viewer's right) — 1 vertex
        groups[14] = new PointF[]{
            new PointF(0.5157554f, 0.6039157f),
        };
    }
}
