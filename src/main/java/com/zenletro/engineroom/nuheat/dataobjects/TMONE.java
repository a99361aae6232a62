/*
 * Represents one thermostat: it decodes a status byte frame into public fields and sends
 * single-register writes back to the device. The constructor and event() both pass bytes to
 * setupWifi, which picks field offsets by HMStatics.connectionType. Each setter packs its value
 * into bytes, and getNetworkCall wraps them in a write frame for a register number using the
 * shared static HMFrameFactory. sendFrame queues that write and then calls refresh, which queues a
 * read call whose caller-side receiver is this object. The first decode registers a broadcast
 * receiver that turns temperature-hold broadcasts naming this device_id into setTempHold calls.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.interfaces.HMTextUpdate;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Implements HMDataUpdateEvent so refreshed frames can be handed back through event; the receivers
 * are inner classes so they can read this instance's device_id.
 */
public class TMONE implements HMDataUpdateEvent, Serializable {


	/**
	 * Set at the end of every setupWifi pass, so it records the last decoded frame, not the last
	 * write.
	 */
	public long lastUpdate = 0;



	/**
	 * Assigned lazily in setupWifi only while null, so repeated refreshes register it once per
	 * instance.
	 */
	BroadcastReceiver receiver;
	BroadcastReceiver receiverSummer;
	BroadcastReceiver receiverHoliday;
	Context myContext;
	/**
	 * Static lookup tables keyed by Integer codes, filled once in the static block and shared by
	 * all instances.
	 */
	static Hashtable vendors = new Hashtable();
	static Hashtable temp_types;
	static Hashtable sensor_types;
	String vendor_name = "", version = "", temp_type = "";

	public String device_id = "";
	public String holiday_time = "";
	public int isHoliday = 0;
	public int away = 0;
	public int write_count = -1, temp_hold_time = 0;
	int output_delay = 0, address = 0;


	int up_down_limit = 0, optimum_start = 0, temp_format = 0, switch_dif = 0,
			frost_temp = 0, floor_max_limit = 0, floor_max_enabled = 0;

	/**
	 * One frame builder is shared by every instance; the static block creates it.
	 */
	static HMFrameFactory factory;
	public int frost_protection = 0;
	public int set_room_temp = 0;
	public int water_boost;


	static {

		vendors.put(0, "Heatmiser");
		vendors.put(1, "OEM");

		temp_types = new Hashtable();
		temp_types.put(0, "C");
		temp_types.put(1, "F");

		sensor_types = new Hashtable();
		sensor_types.put(0, "Built in air sensor");
		sensor_types.put(1, "Remote air sensor only");
		sensor_types.put(2, "Floor sensor only");
		sensor_types.put(3, "Build in air sensor + floor sensor");
		sensor_types.put(4, "Remote air sensor + floor sensor");

		factory = new HMFrameFactory();
	}


	public HMTextUpdate updateCallback;

	public void setUpdateCallback(HMTextUpdate updateCallback) {
		this.updateCallback = updateCallback;
	}

	public TMONE(byte[] bytes, Context con) {
		myContext = con;
		setupWifi(bytes, myContext);
	}

	/**
	 * The register base depends on program_mode: with day 2, mode 1 writes register 189 and any
	 * other mode writes register 73.
	 */
	public void setHotWaterTimes(byte[] vals, int day) {

		if (program_mode == 1)
			sendFrame(getNetworkCall(vals, 187 + day));
		else
			sendFrame(getNetworkCall(vals, 71 + day));


	}

	/**
	 * Builds a read call (callType 1) for the numeric device_id. Integer.valueOf throws
	 * NumberFormatException while device_id is still empty.
	 */
	public void refresh() {
		HMNetworkCall stat = new HMNetworkCall();
		stat.callType = 1;
		stat.deviceID = Integer.valueOf(device_id);
		stat.dataUpdate = this;

		HMUtils.getDownloader(myContext).download("", stat);

	}

	public void setFrostTemp(String temp) {
		// byteValue keeps only the low 8 bits, so "300" is sent as 44 and "-5" as -5; register 17
		// receives it.
		byte[] b = new byte[] { Integer.valueOf(temp).byteValue() };
		this.sendFrame(getNetworkCall(b, 17));
	}

	public void setTemp(String temp) {
		byte[] b = new byte[] { Integer.valueOf(temp).byteValue() };
		sendFrame(getNetworkCall(b, 18));
	}

	public void setFloorMax(String temp) {
		byte[] b = new byte[] { Integer.valueOf(temp).byteValue() };
		sendFrame(getNetworkCall(b, 19));
	}

	public void turnOnOff(String switch_val) {
		byte[] b = new byte[] { Integer.valueOf(switch_val).byteValue() };
		sendFrame(getNetworkCall(b, 21));
	}

	public void setKeyLock(String switch_val) {
		byte[] b = new byte[] { Integer.valueOf(switch_val).byteValue() };
		sendFrame(getNetworkCall(b, 22));
	}

	public void setRunMode(String switch_val) {
		byte[] b = new byte[] { Integer.valueOf(switch_val).byteValue() };
		sendFrame(getNetworkCall(b, 23));
	}

	public void setTimer(String switch_val) {
		byte[] b = new byte[] { Integer.valueOf(switch_val).byteValue() };
		sendFrame(getNetworkCall(b, 42));
	}

	/**
	 * Example: "300" becomes {44, 1}, because 300 / 256 = 1 and the low byte of 300 is 44;
	 * register 26 receives both bytes.
	 */
	public void setTimerTime(String time) {
		// minutes, low byte first
		byte[] b = new byte[] { Integer.valueOf(time).byteValue(),
				Integer.valueOf(Integer.valueOf(time) / 256).byteValue() };
		sendFrame(getNetworkCall(b, 26));
	}

	/**
	 * Performs two writes, the temperature to register 18 and the hold minutes to register 32, and
	 * each sendFrame triggers its own refresh.
	 */
	public void setTempHold(String tempVal, String timeVal) {

		byte[] b = new byte[] { Integer.valueOf(tempVal).byteValue() };
		sendFrame(getNetworkCall(b, 18));

		// Example: "600" is 0x0258, so firstByte is 2 and secondByte is 88, and {88, 2} is sent.
		// Short.valueOf throws for values above 32767.
		byte firstByte = (byte) (Short.valueOf(timeVal).shortValue() >> 8);
		byte secondByte = (byte) (Short.valueOf(timeVal).shortValue() & 0xFF);

		// hold time is written low byte first
		b = new byte[] { secondByte, firstByte };

		sendFrame(getNetworkCall(b, 32));

	}

	/**
	 * callType 2 marks a write. No deviceID is set on the call; the device identity travels inside
	 * the frame only for connection types 1 and 3.
	 */
	public HMNetworkCall getNetworkCall(byte[] vals, int register) {
		HMNetworkCall stat = new HMNetworkCall();
		stat.frame = createWriteFrame(register, vals);
		stat.callType = 2;
		return stat;
	}

	public byte[] createWriteFrame(int reg, byte[] data) {
		// Types 1 and 3 use the MCB builder with device_id and type 2 uses the plain builder. Any
		// other type returns null, which becomes the call's frame.
		if (HMStatics.connectionType == 1) {

			return factory.createWriteFrameForMCBData(data.length,
					HMNetworkManager.pin, reg, data, device_id);


		} else if (HMStatics.connectionType == 2)
			return factory.createWriteFrameForData(data.length,
					HMNetworkManager.pin, reg, data);
		else if (HMStatics.connectionType == 3)
			return factory.createWriteFrameForMCBData(data.length,
					HMNetworkManager.pin, reg, data, device_id);

		return null;

	}

	/**
	 * Queues the write first and then a refresh read, so the fields get re-decoded from the device
	 * after the change.
	 */
	public void sendFrame(HMNetworkCall stat) {

		HMUtils.getDownloader(myContext).download("", stat);
		refresh();
	}

	/**
	 * Seven consecutive 96-byte day blocks start at offset 5 (5 + 96 = 101, and so on), so data
	 * needs at least 677 bytes. The copies go into the existing arrays.
	 */
	public void parseHistory(byte[] data) {
		System.arraycopy(data, 5, mondayHistory, 0, 96);
		System.arraycopy(data, 101, tuesdayHistory, 0, 96);
		System.arraycopy(data, 197, wednesdayHistory, 0, 96);
		System.arraycopy(data, 293, thursdayHistory, 0, 96);
		System.arraycopy(data, 389, fridayHistory, 0, 96);
		System.arraycopy(data, 485, saturdayHistory, 0, 96);
		System.arraycopy(data, 581, sundayHistory, 0, 96);
	}

	/**
	 * For type 3 only the hour is used, sent low byte first: "2376" becomes {72, 9}, since 9 * 256
	 * + 72 = 2376. Other types send year minus 2000, month and day, followed by two zero bytes.
	 */
	public void setHoliday(String year, String month, String day, String hour,
						   String minute) {

		if (HMStatics.connectionType == 3) {
			byte[] b = new byte[] { Integer.valueOf(hour).byteValue(),
					Integer.valueOf(Integer.valueOf(hour) / 256).byteValue() };

			sendFrame(getNetworkCall(b, 24));

		} else {
			byte[] b = new byte[] {
					(byte) (Integer.valueOf(year) - 2000),
					Integer.valueOf(month).byteValue(),
					Integer.valueOf(day).byteValue(), 0, 0 };
			sendFrame(getNetworkCall(b, 24));
		}
	}

	@Override
	public void event(byte[] bytes) {

		// strip the response header, whose length depends on the connection type
		if (HMStatics.connectionType != 3
				&& HMStatics.connectionType != 1) {
			// Types other than 1 and 3 drop a 7-byte header; types 1 and 3 drop 5. A reply shorter
			// than the header throws NegativeArraySizeException.
			byte[] trimmedBytes = new byte[bytes.length - 7];
			System.arraycopy(bytes, 7, trimmedBytes, 0, bytes.length - 7);
			setupWifi(trimmedBytes, myContext);
		} else {
			byte[] trimmedBytes = new byte[bytes.length - 5];
			System.arraycopy(bytes, 5, trimmedBytes, 0, bytes.length - 5);
			setupWifi(trimmedBytes, myContext);
		}

	}

	/**
	 * Writes zero to register 24, using two bytes for type 3 to match its hour count and one byte
	 * otherwise. isHoliday is cleared locally at once, and the refresh reply later overwrites it
	 * from the device.
	 */
	public void cancelHoliday() {
		if (HMStatics.connectionType == 3) {
			byte[] b = new byte[] { 0, 0 };
			sendFrame(getNetworkCall(b, 24));

			isHoliday = 0;

		} else {
			byte[] b = new byte[] { 0 };
			sendFrame(getNetworkCall(b, 24));
			isHoliday = 0;
		}
	}

	/**
	 * Type 3 sets away through a holiday with a fixed hour count of 2376 on register 24; other
	 * types write the mode byte to register 31.
	 */
	public void setAwayMode(String mode) {

		if (HMStatics.connectionType == 3) {
			if (Integer.valueOf(mode) == 1) {
				setHoliday("", "", "", "2376", "0");
			} else {
				cancelHoliday();
				isHoliday = 0;

			}

		} else {
			byte[] b = new byte[] { Integer.valueOf(mode).byteValue() };
			sendFrame(getNetworkCall(b, 31));
		}
	}

	/**
	 * Offsets are relative to the frame after event() has stripped the header. In type 2 frames
	 * the first group of fields sits one byte earlier than in the other types.
	 */
	public void setupWifi(byte[] bytes, Context con) {

		if (HMStatics.connectionType != 2) {

			temp_format = bytes[6];
			switch_dif = bytes[7];
			output_delay = bytes[11];
			program_mode = bytes[7];
			keylock = bytes[10];
			runmode = bytes[7];

		} else {
			temp_format = bytes[5];
			switch_dif = bytes[6];
			output_delay = bytes[10];
			program_mode = bytes[6];
			keylock = bytes[9];
			runmode = bytes[6];
		}

		// away is decoded only for types 1 (byte 8) and 2 (byte 7); type 3 leaves the previous
		// value.
		if (HMStatics.connectionType == 1
				|| HMStatics.connectionType == 2) {
			if (HMStatics.connectionType == 1)
				away = bytes[8];
			else
				away = bytes[7];
		}

		short short_val;

		byte[] short_bytes = new byte[2];
		// set_room_temp is a two-byte short read through HMUtils.getShortValue. It sits at offset
		// 13 for type 3, 17 for type 1 and 16 otherwise.
		if (HMStatics.connectionType == 3) {
			System.arraycopy(bytes, 13, short_bytes, 0, 2);
			short_val = HMUtils.getShortValue(short_bytes, false);
			set_room_temp = short_val;
		} else {

			if (HMStatics.connectionType != 1) {
				System.arraycopy(bytes, 16, short_bytes, 0, 2);
				short_val = HMUtils.getShortValue(short_bytes, false);
				set_room_temp = short_val;
			} else {
				System.arraycopy(bytes, 17, short_bytes, 0, 2);
				short_val = HMUtils.getShortValue(short_bytes, false);
				set_room_temp = short_val;
			}

		}


		// Floor limits and program data are read only when the frame is long enough. programArry
		// is one byte longer than the tail copied from offset 26, so a 30-byte frame gives 5
		// bytes, and only indexes 0 to 3 are filled.
		if (bytes.length > 19) {
			floor_max_limit = bytes[19];
			floor_max_enabled = bytes[20];
			if (bytes.length > 22) {
				programArry = new byte[bytes.length - 25];
				System.arraycopy(bytes, 26, programArry, 0,
						bytes.length - 26);

				// The hot-water start offset depends on program_mode and type. Mode 0 uses 26
				// (type 2), 20 (type 3) or 27 (otherwise). Mode 1 uses 52 (type 3), 59 (type 1) or
				// 42 (otherwise). Any other mode keeps the previous hotWaterArray.
				if (program_mode == 0) {

					if (HMStatics.connectionType == 2) {
						hotWaterArray = new byte[bytes.length - 25];
						System.arraycopy(bytes, 26, hotWaterArray, 0,
								bytes.length - 26);
					} else if (HMStatics.connectionType == 3) {
						hotWaterArray = new byte[bytes.length - 19];
						System.arraycopy(bytes, 20, hotWaterArray, 0,
								bytes.length - 20);
					} else {
						hotWaterArray = new byte[bytes.length - 25];
						System.arraycopy(bytes, 27, hotWaterArray, 0,
								bytes.length - 27);
					}
				} else if (program_mode == 1) {

					if (HMStatics.connectionType == 3) {
						hotWaterArray = new byte[bytes.length - 51];
						System.arraycopy(bytes, 52, hotWaterArray, 0,
								bytes.length - 52);
					} else if (HMStatics.connectionType == 1) {
						hotWaterArray = new byte[bytes.length - 58];
						System.arraycopy(bytes, 59, hotWaterArray, 0,
								bytes.length - 59);
					} else {
						hotWaterArray = new byte[bytes.length - 41];
						System.arraycopy(bytes, 42, hotWaterArray, 0,
								bytes.length - 42);
					}

				}
			}
		}
		// on_off is read from byte 15 for type 3, byte 18 for type 2 and byte 19 otherwise.
		if (HMStatics.connectionType == 3) {
			on_off = bytes[15];
		} else {

			if (HMStatics.connectionType == 2) {
				on_off = bytes[18];
			} else {
				on_off = bytes[19];
			}

		}

		lastUpdate = System.currentTimeMillis();


		// Registers on the Context passed in. From Android 13 (TIRAMISU) the RECEIVER_NOT_EXPORTED
		// flag keeps other apps from reaching it; older versions lack that overload.
		if (receiver == null) {
			receiver = new setTempReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				con.registerReceiver(receiver, new IntentFilter(
						HMStatics.filterTempHold), Context.RECEIVER_NOT_EXPORTED);
			} else {
				con.registerReceiver(receiver, new IntentFilter(
						HMStatics.filterTempHold));
			}
		}
		// Type 3 stores a short hour count at offset 11, and a positive value sets isHoliday with
		// the count as text. Other types test a flag byte (15 for type 2, 16 otherwise) and build
		// holiday_time as three bytes joined by dashes, with "20" before the last.
		if (HMStatics.connectionType == 3) {
			System.arraycopy(bytes, 11, short_bytes, 0, 2);
			short_val = HMUtils.getShortValue(short_bytes, false);

			if (short_val > 0) {
				isHoliday = 1;
				holiday_time = String.valueOf(short_val);
			} else {
				isHoliday = 0;
			}

		} else {

			if (HMStatics.connectionType == 2) {
				if (bytes[15] > 0) {
					holiday_time = String.valueOf(bytes[12]) + "-"
							+ String.valueOf(bytes[11]) + "-"
							+ "20"
							+ String.valueOf(bytes[10]);
					isHoliday = 1;
				} else {
					isHoliday = 0;
				}

			} else {
				if (bytes[16] > 0) {
					holiday_time = String.valueOf(bytes[13]) + "-"
							+ String.valueOf(bytes[12]) + "-"
							+ "20"
							+ String.valueOf(bytes[11]);
					isHoliday = 1;
				} else {
					isHoliday = 0;
				}

			}




		}

	}

	/**
	 * All of these are decoded by setupWifi.
	 */
	public int on_off = 0, keylock = 0, runmode = 0;

	public short room_temp = 0;

	/**
	 * Selects the hot-water register base in setHotWaterTimes and the hot-water offsets in
	 * setupWifi.
	 */
	public int program_mode = 0;

	public byte[] programArry;
	public byte[] hotWaterArray;
	/**
	 * Fixed 96-byte buffers that parseHistory fills in place.
	 */
	public byte[] mondayHistory = new byte[96];
	public byte[] tuesdayHistory = new byte[96];
	public byte[] wednesdayHistory = new byte[96];
	public byte[] thursdayHistory = new byte[96];
	public byte[] fridayHistory = new byte[96];
	public byte[] saturdayHistory = new byte[96];
	public byte[] sundayHistory = new byte[96];

	/**
	 * Expects an "ids" extra that is a HashMap keyed by Integer device ids. It acts only when this
	 * device_id is present and forwards the TEMP and TIME strings to setTempHold.
	 */
	public class setTempReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Hashtable ids = new Hashtable(
					(HashMap) intent.getExtras().get("ids"));

			if (ids.containsKey(Integer.valueOf(device_id))) {
				setTempHold(intent.getExtras().getString("TEMP"),
						intent.getExtras().getString("TIME"));

			}
		}

	}

	/**
	 * Uses the same "ids" filter as setTempReceiver and forwards the YEAR, MONTH, DAY, HOUR and
	 * MIN extras to setHoliday.
	 */
	public class setHolidayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Hashtable ids = new Hashtable(
					(HashMap) intent.getExtras().get("ids"));

			if (ids.containsKey(Integer.valueOf(device_id))) {
				setHoliday(intent.getExtras().getString("YEAR"), intent
						.getExtras().getString("MONTH"), intent.getExtras()
						.getString("DAY"), intent.getExtras()
						.getString("HOUR"), intent.getExtras()
						.getString("MIN"));

			}

		}

	}

}
