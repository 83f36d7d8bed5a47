// Plain stand-in for the Google Play services client (app indexing), which cannot be had here.
// Never connects: blockingConnect returns at once with SERVICE_MISSING, isConnected stays false.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public boolean isConnected() {
        return false;
    }

    /** Never connected, so nothing to close. */
    public void disconnect() {
    }

    public ConnectionResult blockingConnect() {
        return new ConnectionResult(ConnectionResult.SERVICE_MISSING);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
