/*
 * Declares a final subclass of c80 that adds no members of its own.
 */
package logging.encoding;

import com.google.android.gms.internal.ads.c80;

public final class ConfigBase extends c80 {
}
