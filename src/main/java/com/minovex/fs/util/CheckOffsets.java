package com.minovex.fs.util;

/**
 * Offsets applied to the native integrity check value (SInfo.chk) before it is used.
 */
public class CheckOffsets {
    public static final int BASE = 0;
}
