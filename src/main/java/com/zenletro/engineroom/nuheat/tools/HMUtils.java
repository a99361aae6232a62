package com.zenletro.engineroom.nuheat.tools;

import android.content.Context;
import android.util.Log;

import com.zenletro.engineroom.nuheat.dataobjects.HMHolidayCollection;
import com.zenletro.engineroom.nuheat.dataobjects.HMProfileCollection;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Helpers shared by the whole application: frame checksums, byte parsing, the one request
 *            queue of the process and the saved profiles and holidays.
 */
public class HMUtils {
    /**
     * The stat list the hub returned at login; the main grid is built from it.
     */
    public static byte[] statIntro;
    /**
     * Base address of the chart service that draws a day of history.
     */
    public static String graphURL = "http://localhost:8084/chart";
    /**
     * File names of the saved profiles and holidays in the application's private files.
     */
    static final String PROFILES_FILE = "profiles.dat";
    static final String HOLIDAYS_FILE = "holidays.dat";
    /**
     * The request queue of the process.
     * @see HMDCBDownloader
     */
    static HMDCBDownloader downloader;

    /**
     * Puts the CRC of every byte of frame, in order, into the last two bytes of newFrame,
     *            low byte first.
     * @param frame The frame without its checksum.
     * @param newFrame The frame to send, two bytes longer than the checksummed part.
     */
    public static void getCRCString(byte[] frame, byte[] newFrame) {
        // CRC16 walks its buffer from the given index down to 0, so it is given the frame reversed.
        byte[] reversed = new byte[frame.length];
        for (int a = 0; a < frame.length; a++) {
            reversed[a] = frame[frame.length - 1 - a];
        }
        CRC16 crc = new CRC16();
        // Example: a three-byte frame {a, b, c} goes in as {c, b, a} with start index 2.
        crc.CRC16(reversed, reversed.length - 1);
        // newFrame must hold at least two bytes. Only its last two are written, and the rest is
        // left to the caller.
        newFrame[newFrame.length - 2] = crc.low;
        newFrame[newFrame.length - 1] = crc.hi;
    }

    /**
     * @param con Context of the first caller.
     * @return The one downloader of the process, made on the first call.
     */
    public static synchronized HMDCBDownloader getDownloader(Context con) {
        // The method is synchronized, so two threads never build two downloaders. Contexts of
        // later callers are ignored.
        if (downloader == null) {
            downloader = new HMDCBDownloader(con);
        }
        return downloader;
    }

    /**
     * @param bytes Two bytes.
     * @param lowFirst true when the first byte is the low byte.
     * @return The signed 16-bit value of the two bytes.
     */
    public static short getShortValue(byte[] bytes, boolean lowFirst) {
        int low = lowFirst ? bytes[0] : bytes[1];
        int high = lowFirst ? bytes[1] : bytes[0];
        // Masking stops sign extension. {0x34, 0x12} read low first gives 0x1234 (4660), and
        // {0xFF, 0xFF} gives -1. Only the first two bytes are read.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /**
     * @param dayHistory The 96 readings of one day.
     * @return The address of a line chart of the readings.
     */
    public static String getGraphURL(byte[] dayHistory) {
        // graphURL is read on every call, so changing it moves all later charts.
        StringBuilder builder = new StringBuilder(graphURL).append("?data=");
        for (int a = 0; a < dayHistory.length; a++) {
            if (a > 0) {
                builder.append(',');
            }
            // Bytes print signed, so a reading above 127 appears negative. {20, 21} gives
            // "?data=20,21", and an empty day gives just "?data=".
            builder.append(dayHistory[a]);
        }
        return builder.toString();
    }

    public static void setupProfiles(Context con) {
        HMStatics.collection = (HMProfileCollection) load(con, PROFILES_FILE);
        // A failed load yields an empty collection rather than an error.
        if (HMStatics.collection == null) {
            HMStatics.collection = new HMProfileCollection();
        }
    }

    public static void setupHolidays(Context con) {
        HMStatics.collectionHoliday = (HMHolidayCollection) load(con, HOLIDAYS_FILE);
        if (HMStatics.collectionHoliday == null) {
            HMStatics.collectionHoliday = new HMHolidayCollection();
        }
    }

    public static void saveprofiles(HMProfileCollection collection, Context con) {
        save(con, PROFILES_FILE, collection);
    }

    public static void saveholidays(HMHolidayCollection collection, Context con) {
        save(con, HOLIDAYS_FILE, collection);
    }

    /**
     * @return The object saved in the named private file, or null when there is none.
     */
    static Object load(Context con, String file) {
        try (ObjectInputStream in = new ObjectInputStream(con.openFileInput(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.v("LOAD", file + " " + e);
            return null;
        }
    }

    static void save(Context con, String file, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                con.openFileOutput(file, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.v("SAVE", file + " " + e);
        }
    }
}
