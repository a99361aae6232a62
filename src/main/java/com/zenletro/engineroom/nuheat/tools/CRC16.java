package com.zenletro.engineroom.nuheat.tools;

/**
 * Computes the CRC16 checksum used for frames sent over the network.
 */
public class CRC16 {

    byte CRC16_Low, CRC16_High;
    /**
     * Simple byte high.
     */
    public byte hi;
    /**
     * Simple byte low.
     */
    public byte low;
    /**
     * Simple byte[] container which houses high bytes.
     */
    static final byte[] CRC16_LookupHigh = new byte[] {
            (byte) 0x00,
            (byte) 0x10,
            (byte) 0x20,
            (byte) 0x30,
            (byte) 0x40,
            (byte) 0x50,
            (byte) 0x60,
            (byte) 0x70,
            (byte) 0x81,
            (byte) 0x91,
            (byte) 0xA1,
            (byte) 0xB1,
            (byte) 0xC1,
            (byte) 0xD1,
            (byte) 0xE1,
            (byte) 0xF1 };
    /**
     * Simple byte[] container which houses low bytes.
     */
    static final byte[] CRC16_LookupLow  = new byte[] {
            (byte) 0x00,
            (byte) 0x21,
            (byte) 0x42,
            (byte) 0x63,
            (byte) 0x84,
            (byte) 0xA5,
            (byte) 0xC6,
            (byte) 0xE7,
            (byte) 0x08,
            (byte) 0x29,
            (byte) 0x4A,
            (byte) 0x6B,
            (byte) 0x8C,
            (byte) 0xAD,
            (byte) 0xCE,
            (byte) 0xEF };

    /**
     * Feeds four bits into the running CRC.
     * @param buff The nibble to add, 0 to 15.
     */
    private void CRC16_Update4Bits(byte buff) {
        // t is the top nibble of the CRC XOR the input nibble, used as the table index 0 to 15.
        byte t = (byte) ((CRC16_High & 0xFF) >> 4);
        t = (byte) (t ^ buff);
        // Shifts the 16-bit CRC held in two bytes left by four bits, carrying the top nibble of
        // the low byte into the high byte.
        CRC16_High = (byte) ((CRC16_High << 4) | ((CRC16_Low & 0xFF) >> 4));
        CRC16_Low = (byte) (CRC16_Low << 4);
        CRC16_High = (byte) (CRC16_High ^ CRC16_LookupHigh[t]);
        CRC16_Low = (byte) (CRC16_Low ^ CRC16_LookupLow[t]);

    }

    /**
     * Feeds one byte into the running CRC, high nibble first.
     * @param buff The byte value to add, 0 to 255.
     */
    void CRC16_Update(int buff) {
        // buff must be 0 to 255; a larger value gives a high nibble above 15 and overruns the
        // 16-entry tables.
        CRC16_Update4Bits((byte) (buff >> 4));
        CRC16_Update4Bits((byte) (buff & 0xF));
    }

    /**
     * Computes the checksum of the buffer from index length down to 0 and stores it
     *           in hi and low.
     * @param buff The byte[] to compute the checksum of.
     * @param length The index of the last byte to include.
     */
    public void CRC16(byte[] buff, int length) {

        // The CRC starts at 0xFFFF before each run, so calls do not affect each other.
        CRC16_High = (byte) 0xFF;
        CRC16_Low = (byte) 0xFF;
        // Bytes run from index length down to 0, so length is the last index, not the count;
        // length 4 covers five bytes in reverse order.
        for (int z = length; z >= 0; z--)
            CRC16_Update(buff[z] & 0xFF);

        low = CRC16_Low;
        hi = CRC16_High;

    }
}
