/*
 * Hashes a string with a MessageDigest algorithm, feeding a fixed salt first, and returns the
 * digest as lowercase hex.
 */
package jp.co.belrario.si.fw.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 暗号化のためのユーティリティクラスです。
 * 
 */
public class EncryptionUtil {

    // セキュアさを上げるためのソルト値
    private static final String SALT = "SALT_PLACEHOLDER";

    /**
     * 文字列を暗号化します。
     * 
     * @param target 文字列
     * @param algorithm 暗号化に使うアルゴリズム
     * @return String
     */
    public static String encrypt(String target, String algorithm) {

        // The hash covers the salt bytes followed by the target bytes, both in the platform
        // default charset; a null target throws NullPointerException.
        MessageDigest messageDigest = null;

        try {
            // 対応しないアルゴリズムが設定されたとき、暗号化処理が出来ないので例外をスロー
            messageDigest = MessageDigest.getInstance(algorithm);

        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception, so callers declare
            // nothing.
            throw new RuntimeException("対応しないアルゴリズムが設定されました。" + algorithm);
        }
        // 初期化
        messageDigest.reset();
        // ソルトを追加
        messageDigest.update(SALT.getBytes());
        // ダイジェスト計算
        byte[] hash = messageDigest.digest(target.getBytes());

        StringBuilder builder = new StringBuilder();
        // Each byte, negative ones included, formats as two hex digits, with -1 giving "ff", so
        // SHA-256 yields 64 characters.
        for (byte b : hash) {
            // 16進数変換
            String str = String.format("%02x", b);
            builder.append(str);
        }

        return builder.toString();
    }

    /**
     * 文字列を暗号化します。
     * 
     * @param target 文字列
     * @return String
     */
    public static String encrypt(String target) {
        return encrypt(target, "SHA-256");
    }

}
