/*
 * Encodes bytes as one line of standard Base64 with no line breaks.
 */
package com.belvolix.health.utils;

import android.util.Base64;

/**
 * Base64 编码（不换行）
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
