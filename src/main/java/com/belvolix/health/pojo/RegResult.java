package com.belvolix.health.pojo;

/**
 * The reply of the account web API's resetpwd, read with Gson; error_code 0 is success.
 */
public class RegResult {
    private int error_code;

    public int getError_code() {
        return error_code;
    }
}
