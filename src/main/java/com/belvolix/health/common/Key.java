/*
 * String constants naming access-token fields, account type, error code and message, and the URL,
 * title and detail of a web page.
 */
package com.belvolix.health.common;

/**
 * Holds only static final keys and no instance state.
 */
public class Key {
    // access_token
    public static final String ACCESS_TOKEN = "accesstoken";
    // 	Access Token的有效期
    public static final String EXPIRES_IN = "expires_in";
    // SALT
    public static final String ACCESS_SALT = "salt";
    // power
    public static final String POWER = "power";
    // 账户类型
    public static final String ACCOUNT_TYPE = "accounttype";
    // 错误CODE
    public static final String ERROR_CODE = "error_code";
    // 错误信息
    public static final String ERROR_MSG = "error_msg";
    // WEB URL
    public static final String URL = "url";
    //标题
    public static final String TITLE = "title";
    //DETAIL
    public static final String DETAIL = "detail";
}
