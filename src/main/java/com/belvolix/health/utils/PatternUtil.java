/*
 * Checks form input against fixed regular expressions; every check returns false for null.
 */
package com.belvolix.health.utils;

import java.util.regex.Pattern;

/**
 * 表单输入校验
 */
public class PatternUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * A local part, then @, then a domain containing at least one dot, ending in a label of two or
     * more letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * One or more ASCII letters or digits, so an empty string fails.
     */
    private static final Pattern NUMBER_OR_CHAR = Pattern.compile("^[A-Za-z0-9]+$");
    //密码：可见 ASCII 字符，不含空格
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");

    //手机号码：11 位，1 开头，第二位 3-9
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    //只含字母和数字
    public static boolean isNumberOrChar(String str) {
        return str != null && NUMBER_OR_CHAR.matcher(str).matches();
    }

    public static boolean isPwdValidate(String pwd) {
        // Allows only characters 0x21 to 0x7E, so spaces, tabs and non-ASCII letters fail; no
        // length rule applies here.
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }
}
