package com.velsanor.utils.okhttp;

/**
 * Client of speakers whose security mode is "https/2.0": as EncryptedOkHttp, with that generation's
 * hidden certificate asset, which is not part of this tree either.
 */
public class EncryptedNewOkHttp extends EncryptedOkHttp {
    /** Name and password of the hidden certificate asset; unknown here. */
    static final String certAsset = "";
    /**
     * These hide EncryptedOkHttp's fields of the same name; the constructor passes this class's
     * pair.
     */
    static final String certPassword = "";

    /**
     * A singleton of its own, apart from EncryptedOkHttp's, with its own client.
     */
    private static EncryptedNewOkHttp instance;

    public static synchronized EncryptedNewOkHttp getInstance() {
        if (instance == null) {
            instance = new EncryptedNewOkHttp();
        }
        return instance;
    }

    private EncryptedNewOkHttp() {
        super(certAsset, certPassword);
    }
}
