// Stand-in for the Telink BLE mesh SDK's Arrays helper: byte array comparison and hex text.
package com.telink.ble.mesh.util;

public class Arrays {
    public static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static String bytesToHexString(byte[] array, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            text.append(i == 0 ? "" : separator).append(String.format("%02X", array[i]));
        }
        return text.toString();
    }

    /** Two hex digits per byte; a character that is no hex digit counts as 0. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Math.max(0, Character.digit(hex.charAt(2 * i), 16));
            int low = Math.max(0, Character.digit(hex.charAt(2 * i + 1), 16));
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
