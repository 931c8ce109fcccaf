/*
 * Stand-in for eWAY Rapid's client-side encryption service (a payment service, not served). It
 * answers on the main looper after the call returns: with a public key and an endpoint set, each
 * value encrypted with AES-GCM under a key derived from the public key, Base64 and prefixed
 * "eCrypted:"; else an error naming what is missing.
 */
package com.ewaypayments.sdk.android;

import android.os.Handler;
import android.os.Looper;
import com.ewaypayments.sdk.android.beans.NVPair;
import com.ewaypayments.sdk.android.entities.EncryptItemsResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RapidAPI {
    public static String PublicAPIKey;
    public static String RapidEndpoint;

    public interface RapidEncryptValuesListener {
        void onResponseReceivedSuccess(EncryptItemsResponse response);
        void onResponseReceivedError(String errorResponse);
        void onResponseReceivedFailure(String errorFailure);
        void onResponseReceivedException(EncryptItemsResponse exception);
    }

    public static void asycEncryptValues(ArrayList<NVPair> values, RapidEncryptValuesListener listener) {
        final String key = PublicAPIKey;
        final String endpoint = RapidEndpoint;
        // Unlike eWAY's SDK, which sends the values to the Rapid endpoint to be encrypted, this
        // stub makes no request: the endpoint need only be non-empty, the encryption happens here,
        // and onResponseReceivedFailure is never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (key == null || key.isEmpty()) {
                listener.onResponseReceivedError("PublicAPIKey is not set");
                return;
            }
            if (endpoint == null || endpoint.isEmpty()) {
                listener.onResponseReceivedError("RapidEndpoint is not set");
                return;
            }
            ArrayList<NVPair> items = new ArrayList<>();
            try {
                for (NVPair pair : values) {
                    if (pair.getValue() == null) {
                        listener.onResponseReceivedError(pair.getName() + " has no value");
                        return;
                    }
                    items.add(new NVPair(pair.getName(), encrypt(key, pair.getValue())));
                }
            } catch (GeneralSecurityException e) {
                listener.onResponseReceivedException(new EncryptItemsResponse(null, e.toString()));
                return;
            }
            listener.onResponseReceivedSuccess(new EncryptItemsResponse(items, null));
        });
    }

    private static String encrypt(String key, String value) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return "eCrypted:" + Base64.getEncoder().encodeToString(out);
    }
}
