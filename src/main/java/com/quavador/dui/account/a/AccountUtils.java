/*
 * Static helpers for request parameters and one-off cryptographic values, sharing no state. sign
 * turns a sorted parameter map into a percent-encoded query string, encodes that string again and
 * signs it with HMAC-SHA1. parseQuery and build_query convert between query strings and Bundles.
 * randomString and sha256Base64 give unpadded URL-safe Base64 of 32 random bytes or of a SHA-256
 * digest, and hmacSha256 gives a lowercase hex HMAC.
 */
package com.quavador.dui.account.a;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountUtils {
    //将 s 进行 URL Encode
    private static String percentEncode(String s) throws UnsupportedEncodingException {
        // URLEncoder writes a space as "+", keeps "*" and escapes "~". For example, "a b*~"
        // becomes "a%20b%2A~". A literal "+" in the input was already turned into %2B, so the
        // first replace only touches encoded spaces.
        return URLEncoder.encode(s, "UTF-8")
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * The TreeMap yields keys in ascending order, so equal maps give equal strings. Any exception,
     * including a null value or an empty map where substring(1) fails, is caught and "" is
     * returned.
     */
    public static String sign(TreeMap<String, String> param, String secretKey) {
        String sig = "";
        try {
            //排序
            Set<String> keys = param.keySet();
            Iterator<String> iterator = keys.iterator();
            StringBuilder queryString = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = param.get(key);
                queryString.append("&").append(percentEncode(key)).append("=").append(percentEncode(value));
            }
            String sortedQueryString = queryString.substring(1);// 去掉第一个多余的&符号

            //拼装stringToSign
            String stringToSign = percentEncode(sortedQueryString);

            // 签名
            String strSign = hmacSha1(secretKey + "&", stringToSign);

            // The Base64 characters "+", "/" and "=" come out as %2B, %2F and %3D.
            sig = percentEncode(strSign);
            Log.i("xxx", "sortedQueryString:" + sortedQueryString);
            Log.i("xxx", "stringToSign:" + stringToSign);
            Log.i("xxx", "sign:" + strSign);
            Log.i("xxx", "sig:" + sig);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * Key and message are both taken as UTF-8 bytes. The digest, 20 bytes for HMAC-SHA1, is turned
     * into standard Base64 text, padded, on one line.
     */
    public static String hmacSha1(String accessSecret, String stringToSign) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec secret = new SecretKeySpec(accessSecret.getBytes("UTF-8"), "HmacSHA1");
        mac.init(secret);
        byte[] digest = mac.doFinal(stringToSign.getBytes("UTF-8"));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    // 解析url后面的参数到bundle
    public static Bundle parseQuery(String query) {
        // split with limit 2 keeps later "=" in the value, so "a=b=c" stores key "a" with value
        // "b=c". Pairs with an empty key or value are dropped. Decoding turns "+" into a space,
        // and a repeated key keeps its last value.
        Bundle ret = new Bundle();
        if (query != null) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] p = pair.split("=", 2);
                if (p != null && p.length == 2) {
                    final String key = p[0];
                    final String param = p[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(param)) {
                        ret.putString(URLDecoder.decode(key), URLDecoder.decode(param));
                    }
                }
            }
        }
        return ret;
    }

    public static String base64UrlEncode(byte[] bytes) {
        // Example: 32 bytes give 43 characters, then "=" and a line break; splitting at "=" drops
        // both.
        final String s = Base64.encodeToString(bytes, Base64.DEFAULT);
        // strip the padding, replace + with -, / with _

        String base64 = s.split("=")[0].replace('+', '-').replace('/', '_');
        return base64;
    }

    // 生成随机字符串
    public static String randomString() {
        String code_challenge = null;
        byte[] bytes = new byte[32]; //生成的字符串越长，安全强度越高
        // SecureRandom 生成安全随机数序列
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < bytes.length; i++) {
            //右边是一个开区间
            bytes[i] = (byte) (random.nextInt(256) + 0);
        }
        code_challenge = base64UrlEncode(bytes);
        return code_challenge;
    }

    // 对字符串做 SHA-256 后进行 Base64 URL 编码
    public static String sha256Base64(String code) {
        byte[] bytes;
        bytes = sha256(code);
        String code_challenge = base64UrlEncode(bytes);
        return code_challenge;
    }

    /**
     * Returns the 32-byte digest of the UTF-8 bytes of code.
     */
    public static byte[] sha256(String code) {
        MessageDigest md = null; // MessageDigest SHA等算法摘要
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            md.update(code.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md.digest();
    }

    public static String build_query(Bundle params) {
        // Returns null for a null or empty Bundle and skips keys whose value is not a String. If
        // every value is skipped, the result is "".
        if (params == null || params.isEmpty()) {
            return null;
        }
        boolean first = true;
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            final String val = params.getString(key);
            if (val == null) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                query.append("&");
            }
            query.append(URLEncoder.encode(key));
            query.append("=");
            query.append(URLEncoder.encode(val));
        }
        return query.toString();
    }

    public static String hmacSha256(String message, String keyString) {
        String hmac = "";
        // Empty input gives "", while a failure inside the try gives null. Key and message are
        // encoded with the platform default charset.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(keyString)) {
            return "";
        }

        try {
            String algorithm = "HmacSHA256";
            Mac mac = Mac.getInstance(algorithm);

            SecretKeySpec signingKey = new SecretKeySpec(keyString.getBytes(), algorithm);

            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(message.getBytes());

            hmac = toHex(rawHmac);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return hmac;

    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // The mask makes the byte unsigned. For example, -1 becomes 255, written "ff", and
                // 10 gives "a", padded to "0a", so a 32-byte HMAC yields 64 hex characters.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString().toLowerCase();
    }

    public static void showDialog(final Context context, final String title, final String msg) {
        // show a dialog
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Lets a tap outside the dialog dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
