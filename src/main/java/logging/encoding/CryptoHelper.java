/*
 * Groups unrelated helpers in one class. Static utilities build a Config from a ConfigBuilder,
 * fetch loggers from a cache created on first use, round floats and mix int hashes. Instance
 * callbacks for the implemented interfaces choose a KeyPairGenerator, log and return a JSON
 * object, notify a listener, and build an AES-EAX key template. The class has no instance fields,
 * so its four prebuilt instances behave the same. The static loggerCache is the only shared state,
 * and it is used under the class lock.
 */
package logging.encoding;

import com.google.android.gms.internal.ads.aw1;
import com.google.android.gms.internal.ads.bk0;
import com.google.android.gms.internal.ads.bw1;
import com.google.android.gms.internal.ads.dw1;
import com.google.android.gms.internal.ads.gs0;
import com.google.android.gms.internal.ads.gz1;
import com.google.android.gms.internal.ads.i32;
import com.google.android.gms.internal.ads.ig1;
import com.google.android.gms.internal.ads.q22;
import com.google.android.gms.internal.ads.q52;
import com.google.android.gms.internal.ads.qj0;
import com.google.android.gms.internal.ads.r22;
import com.google.android.gms.internal.ads.s12;
import com.google.android.gms.internal.ads.sh2;
import com.google.android.gms.internal.ads.tu1;
import com.google.android.gms.internal.ads.u12;
import com.google.android.gms.internal.ads.uy1;
import com.google.android.gms.internal.ads.vl;
import com.google.android.gms.internal.ads.vy1;
import com.google.android.gms.internal.ads.w20;
import com.google.android.gms.internal.ads.w32;
import com.google.android.gms.internal.ads.xd0;
import com.google.android.gms.internal.ads.xh0;
import com.calroren.facemorphing.R;

import i1.Config;
import i1.ConfigBuilder;
import app.ui.DebugLog;
import z7.ConfigConsumer;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoHelper implements w32, bk0, ig1, vy1, sh2 {

    /**
     * Created on the first getLogger call and only read or written while the CryptoHelper class
     * lock is held.
     */
    public static LoggerCache loggerCache;
    public static final CryptoHelper INSTANCE = new CryptoHelper();
    public static final qj0 DEFAULT_ZERO = new qj0(0);
    public static final CryptoHelper SHARED = new CryptoHelper();
    public static final xd0 DEFAULT_ONE = new xd0(1);
    public static final CryptoHelper COMMON = new CryptoHelper();
    public static final CryptoHelper DEFAULT = new CryptoHelper();
    public static final gs0 NO_DECISION = new gs0("NO_DECISION");
    /**
     * Attribute ids in a fixed order; a position in this array is the index used to look up the
     * matching attribute.
     */
    public static final int[] CARD_VIEW_ATTRS = {android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor,
            R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap,
            R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft,
            R.attr.contentPaddingRight, R.attr.contentPaddingTop};

    public static final Config buildConfig(ConfigConsumer block) {
        ConfigBuilder configBuilder = new ConfigBuilder();
        // The consumer has to finish filling the builder first, since its fields are copied out
        // right after this call.
        block.accept(configBuilder);
        boolean singleTop = configBuilder.singleTop;
        Config.Builder builder = configBuilder.builder;
        boolean restoreState = configBuilder.restoreState;
        int popUpToId = configBuilder.popUpToId;
        boolean saveState = configBuilder.saveState;
        // The fourth Config argument is always false, whatever the consumer set.
        return new Config(singleTop, restoreState, popUpToId, false, saveState, builder.enterAnim, builder.exitAnim,
                builder.popEnterAnim, builder.popExitAnim);
    }

    public static synchronized Logger getLogger(String name) {
        // bit 1 marks enableFirelog as set, bit 2 firelogEventType
        byte setBits = (byte) ((byte) 1 | 2);
        if (setBits == 3) {
            LoggerKey key = new LoggerKey(name, true, 1);
            Logger logger;
            // This is the same monitor the synchronized static method already holds, so entering
            // it again is reentrant and does not block.
            synchronized (CryptoHelper.class) {
                if (loggerCache == null) {
                    loggerCache = new LoggerCache();
                }
                logger = (Logger) loggerCache.get(key);
            }
            return logger;
        }
        StringBuilder missing = new StringBuilder();
        if ((setBits & 1) == 0) {
            missing.append(" enableFirelog");
        }
        if ((setBits & 2) == 0) {
            missing.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
    }

    @Override
    public Object c(String algorithm, Provider preferred) throws NoSuchAlgorithmException {
        // A null provider falls back to the default lookup across installed providers; either path
        // throws NoSuchAlgorithmException when the algorithm is unavailable.
        return preferred == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, preferred);
    }

    @Override
    public Object g(Object a) throws JSONException {
        final JSONObject signals = (JSONObject) a;
        DebugLog.log("GMS AdRequest Signals: ");
        // Prints the signals indented two spaces per level, then returns the same object
        // unchanged.
        DebugLog.log(signals.toString(2));
        return signals;
    }

    @Override
    public void g_4(Object a) {
        xh0 listener = (xh0) a;
        listener.r();
    }

    @Override
    public gz1 f(tu1 a) throws GeneralSecurityException {
        bw1 keyFormat = (bw1) a;
        final uy1 factory = dw1.a;
        q22 keyTemplate = r22.w();
        // Builds the template in nested steps: the inner parameter message takes keyFormat.b, the
        // outer format message wraps it and takes keyFormat.a, and the serialized format becomes
        // the template's value.
        keyTemplate.j("type.googleapis.com/google.crypto.tink.AesEaxKey");
        q52 format = s12.x();
        q52 params = u12.x();
        params.h();
        u12.A((u12) params.i, keyFormat.b);
        u12 aesParams = (u12) params.f();
        format.h();
        s12.B((s12)format.i, aesParams);
        format.h();
        s12.C((s12)format.i, keyFormat.a);
        keyTemplate.k(((s12) format.f()).b());
        aw1 variant = keyFormat.c;
        i32 outputPrefixType;
        // Each known variant maps to one output prefix type, TINK, CRUNCHY or RAW; any other
        // variant throws GeneralSecurityException naming it.
        if (aw1.b.equals(variant)) {
            outputPrefixType = i32.TINK;
        } else if (aw1.c.equals(variant)) {
            outputPrefixType = i32.CRUNCHY;
        } else {
            if (!aw1.d.equals(variant)) {
                throw new GeneralSecurityException("Unable to serialize variant: " + String.valueOf(variant));
            }

            outputPrefixType = i32.RAW;
        }

        keyTemplate.i(outputPrefixType);
        return gz1.a((r22) keyTemplate.f());
    }

    public static final int roundFloat(float v) {
        if (Float.isNaN(v)) throw new IllegalArgumentException("Cannot round NaN value.");

        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2; values beyond the int
        // range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
        return Math.round(v);
    }

    public static int mixHash(int value) {
        // Multiplies, rotates left by 15 bits and multiplies again, with wrapping int arithmetic;
        // an input of 0 stays 0.
        int scrambled = -862048943 * value;
        return 461845907 * Integer.rotateLeft(scrambled, 15);
    }

    public static void logIfEnabled(String message) {
        Boolean isLogEnabled = (Boolean) vl.a.d();

        // The flag is unboxed here, so the lookup must not return null.
        if (isLogEnabled) w20.b(message);
    }

    public static int hashOf(Object obj) {
        // Null hashes as 0, which mixHash keeps at 0.
        return CryptoHelper.mixHash(obj == null ? 0 : obj.hashCode());
    }
}
