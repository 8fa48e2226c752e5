/*
 * isMobile does a null-safe match for 1, then a digit from 3 to 9, then nine more digits.
 */
package rtsf.root.com.rtmaster.util;

public class StringUtil {
    /**
     * 11位大陆手机号。
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
