// Stand-in for the ads SDK ad request (AdRequest), not the real library: it only carries the
// extras bundle it was built with.
package ads;

import android.os.Bundle;

public class AdLoadRequest {
    private final Bundle extras;

    public AdLoadRequest(Builder builder) {
        this.extras = new Bundle(builder.extras);
    }

    /** The network extras added to the builder (e.g. "npa"), empty if none. */
    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder addExtras(Bundle extras) {
            this.extras.putAll(extras);
            return this;
        }

        public AdLoadRequest build() {
            return new AdLoadRequest(this);
        }
    }
}
