/*
 * Builds random strings from 62 letters and digits using SecureRandom.
 */
package com.belvolix.health.utils;

import java.security.SecureRandom;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    //生成指定长度的随机字母数字串（用作密码盐、临时密码）
    public static String getRandomString(int length) {
        // Length 0 gives an empty string; a negative length throws from the StringBuilder
        // constructor.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
