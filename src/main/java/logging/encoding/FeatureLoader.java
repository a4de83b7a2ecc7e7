/*
 * A Binder interface with a single remote call that returns a FeatureResult for the options it is
 * given.
 */
package logging.encoding;

import android.os.IInterface;
import android.os.RemoteException;

public interface FeatureLoader extends IInterface {

    FeatureResult loadFeature(m4.b_2 wrapper, LoaderOptions options) throws RemoteException;
}
