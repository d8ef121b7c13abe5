/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes it as lowercase hex.
 */
package cn.com.tortevan.tcbfilelib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * @return 字符串UTF-8字节的MD5，32位小写十六进制
     */
    public static String md5SumString(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, and a negative byte such as -1 prints as ff.
                // So 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
