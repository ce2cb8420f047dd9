/*
 * Produces random UUIDs as 16 bytes in big-endian order and renders any byte array as lowercase
 * hex, two characters per byte.
 */
package com.welnomex.common.uuid;

import java.util.UUID;

public class UUIDGenerator {

    private static final UUIDGenerator cInstance = new UUIDGenerator();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static UUIDGenerator getInstance() {
        return cInstance;
    }

    public byte[] generateUUID() {
        UUID u = UUID.randomUUID();
        long hi = u.getMostSignificantBits();
        long lo = u.getLeastSignificantBits();
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            // Byte i takes bits 63-8i down to 56-8i, so the most significant byte of each half
            // comes first.
            b[i] = (byte) (hi >>> (56 - 8 * i));
            b[8 + i] = (byte) (lo >>> (56 - 8 * i));
        }
        return b;
    }

    public String generateHexRep(byte[] uuid) {
        StringBuffer sb = new StringBuffer(uuid.length * 2);
        for (int i = 0; i < uuid.length; i++) {
            // Masking after the shift removes sign extension from negative bytes: byte 0xA3 gives
            // indexes 10 and 3, which are printed as a3.
            sb.append(HEX[(uuid[i] >> 4) & 0xf]).append(HEX[uuid[i] & 0xf]);
        }
        return sb.toString();
    }
}
