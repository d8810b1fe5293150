/*
 * Pay-password weakness checks: equalStr catches one repeated character, and the two order checks
 * share isOrder, which passes only digit strings whose neighbours differ by a fixed step of +1 or
 * -1.
 */
package com.dalnonia.friedrice.payPassword;

/**
 * 判断支付密码是否过于简单
 */
public class PasswordUtil {

    /** 所有字符都相同，如 "111111" */
    public static boolean equalStr(String str) {
        // Empty and one-character strings skip the loop and count as all-equal.
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != str.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** 连续递增的数字，如 "123456" */
    public static boolean isOrderNumeric(String str) {
        return isOrder(str, 1);
    }

    /** 连续递减的数字，如 "654321" */
    public static boolean isOrderNumeric_(String str) {
        return isOrder(str, -1);
    }

    private static boolean isOrder(String str, int step) {
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
            // Char subtraction gives the digit difference, e.g. "124" fails at '4' - '2' = 2.
            if (i > 0 && str.charAt(i) - str.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }
}
