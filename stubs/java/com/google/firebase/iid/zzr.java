// Stand-in for the one firebase-iid member that ResultContinuation calls.
package com.google.firebase.iid;

import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for firebase-iid's obfuscated RPC class zzr, of which ResultContinuation uses only the
 * accessor access$5000. The served firebase-iid AAR can't be used here (it needs a registered
 * Firebase project and Google's servers), so this holds that one member: it reads the result
 * Bundle of an instance-id request the way firebase-iid reads it.
 */
final class zzr {
    static String access$5000(zzr owner, Bundle response) throws IOException {
        if (response == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String token = response.getString("registration_id");
        if (token == null) {
            token = response.getString("unregistered");
        }
        if (token != null) {
            return token;
        }
        String error = response.getString("error");
        if ("RST".equals(error)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        throw new IOException(error != null ? error : "SERVICE_NOT_AVAILABLE");
    }
}
