package com.misarel.hei.android.baseokhttp3;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Returning null means the challenge is not answered; NONE always does so.
 */
public interface Authenticator {
    /**
     * An authenticator which doesn't attempt to authenticate and always returns null.
     */
    Authenticator NONE = (route, response) -> null;

    /**
     * Returns a request that includes a credential to satisfy an authentication
     * challenge in {@code response}, or null if the challenge cannot be satisfied.
     */
    @Nullable Request authenticate(@Nullable Route route, Response response) throws IOException;
}
