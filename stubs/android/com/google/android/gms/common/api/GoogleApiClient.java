package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Google Play services (not served here): the client of the services' APIs. */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The API and its options go with the client; the stand-in's APIs need nothing from it. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            // The client returned has none of the real client's connect or disconnect methods, so
            // no connection callback is ever called.
            return new GoogleApiClient() {
            };
        }
    }
}
