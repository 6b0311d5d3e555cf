package com.belvolix.health.pojo;

/**
 * The error part of an account web API reply, read with Gson. A successful reply carries no
 * "error_msg", so getError_msg returns null for it.
 */
public class ErrorResult {
    private int error_code;
    private String error_msg;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
