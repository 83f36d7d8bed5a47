// Plain stand-in for the old Google app indexing API, which cannot be had here.
// Nothing is indexed: start and end do nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    /** Token passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    private AppIndex() {
    }

    public static class AppIndexApi {
        private AppIndexApi() {
        }

        public static void start(GoogleApiClient client, Action action) {
        }

        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
