package bht.java.base.common;

import java.nio.charset.StandardCharsets;

/**
 * The stored form of a password: each byte of the UTF-8 text is mixed with a rolling key and
 * written as two hex digits, so a 6-digit password takes 12 characters. Decrypt reverses Encrypt.
 */
public class SmCode {
    private static final byte[] m_key = "FyBookPswd".getBytes(StandardCharsets.UTF_8);

    private static int Key(int i) {
        return (m_key[i % m_key.length] + 31 * i) & 0xff;
    }

    public static String Encrypt(String s) {
        if (s == null) return "";
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) sb.append(String.format("%02x", (b[i] ^ Key(i)) & 0xff));
        return sb.toString();
    }

    /**
     * Text that Encrypt did not make (odd length, not hex) comes back unchanged.
     */
    public static String Decrypt(String s) {
        if (s == null || s.length() % 2 != 0) return s;
        byte[] b = new byte[s.length() / 2];
        try {
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) ^ Key(i));
        } catch (NumberFormatException e) {
            return s;
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}
