/*
 * A serializable holder for an RSA key pair, encrypted key data and an error-message prefix, which
 * Common.lv reads from a file. Its equality depends only on the key-data bytes; the keys and the
 * message are ignored.
 */
package com.cydetia.util;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

public class LK implements Serializable{

    private PrivateKey pk;
    private PublicKey bk;
    private String eMsg = "Unknown origin error. Please contact the vendor. Error code: ";
    private byte[] hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        final LK k = (LK) obj;
        if(Arrays.equals(hash, k.getKeyData())) return true;
        return false;
    }

    public byte[] getKeyData() {
        return hash;
    }

    public void setKeyData(final byte[] hash) {
        this.hash = hash;
    }

    public String geteMsg() {
        return eMsg;
    }

    public PrivateKey getPK() {
        return pk;
    }

    public void setPK(final PrivateKey pk) {
        this.pk = pk;
    }

    public PublicKey getBK() {
        return bk;
    }

    public void setBK(final PublicKey bk) {
        this.bk = bk;
    }
}
