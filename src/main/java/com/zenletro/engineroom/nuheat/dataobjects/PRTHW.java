/*
 * Holds the state of one thermostat, with an optional hot-water schedule, decoded from a device's
 * status bytes, and turns setter calls into write frames sent through the shared downloader.
 * Incoming data goes through update or event, which pick wifiValues or rfValues by
 * HMStatics.connectionType and fill the public fields. Setters build a byte payload plus register
 * address, wrap it via getNetworkCall and createWriteFrame, and pass it to sendFrame. refresh
 * requests a fresh read whose response comes back to event, which decodes it again and then
 * notifies updateCallback and updateData. myContext must be set before update runs, because update
 * registers broadcast receivers with it.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.interfaces.HMTextUpdate;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class PRTHW implements HMDataUpdateEvent, Serializable{

	static Hashtable vendors = new Hashtable();
	static Hashtable temp_types;
	static Hashtable sensor_types;
	
	/**
	 * Created and registered only on the first update; the null checks keep later updates from
	 * registering a second receiver.
	 */
	BroadcastReceiver receiver;
	BroadcastReceiver receiverHoliday;
	BroadcastReceiver receiverSummer;
	
	/**
	 * Tail of the status bytes from a branch-specific offset; the decoders assign it for type 4
	 * and in one RF branch for other types, otherwise it keeps its previous value or null.
	 */
	public byte[] hotWaterArray;
    static {
        vendors.put(0, "Heatmiser");
        vendors.put(1, "OEM");

        temp_types = new Hashtable();
        temp_types.put(0,"C");
        temp_types.put(1,"F");

        sensor_types = new Hashtable();
        sensor_types.put(0,"Built in air sensor");
        sensor_types.put(1,"Remote air sensor only");
        sensor_types.put(2,"Floor sensor only");
        sensor_types.put(3,"Build in air sensor + floor sensor");
        sensor_types.put(4,"Remote air sensor + floor sensor");    
    }

	/**
	 * Time in milliseconds of the last decode; setTempReceiver and setHoliday reset it to 0.
	 */
	public long lastUpdate = 0;
	
	/**
	 * In wifiValues this is three bytes joined by hyphens; in rfValues it is a decimal count read
	 * as a 16-bit value, which rfValues parses back to set isHoliday.
	 */
	public String holiday_time = "";
	public int temp_hold_time = 0;
	public byte[] programArry;
	
	/**
	 * Passed to every write call built by getNetworkCall and notified with null after each event;
	 * refresh reads report to this object instead.
	 */
	public HMDataUpdateEvent updateData;
    public HMTextUpdate updateCallback;
	
    public int isHoliday = 0;
        
	String vendor_name = "";
		
	String version = "";
	String temp_type = "";

	public String device_id = "";
	public int frost_protection;
	
	/**
	 * refresh only sends a request when more than 2000 ms have passed since this value; 0 lets the
	 * next refresh through at once.
	 */
	long lastRefresh = 0;
	
	int output_delay = 0;
	int address = 0;
	int up_down_limit = 0;
	int optimum_start = 0;
	int temp_format = 0;
	int switch_dif = 0;
	/**
	 * Copied from response[3] in event for connection types 1 and 3 only.
	 */
	public int write_count = 0;
	
	public int water_boost = 0;
	
	Context myContext;
	
	public int away = 0;
	public int set_room_temp = 0;
	
	public int frost_temp = 0;
	public int floor_max_limit = 0;
	int floor_max_enabled = 0;
	public int keylock = 0;
	public int runmode = 0;
	public float room_temp = 0;
	public int program_mode = 0;
	public int type = 0;
	public float boost = 0;
	
	/**
	 * Filled by parseHistory, one 96-byte block per day.
	 */
	public byte[] mondayHistory = new byte[96];
	public byte[] tuesdayHistory = new byte[96];
	public byte[] wednesdayHistory = new byte[96];
	public byte[] thursdayHistory = new byte[96];
	public byte[] fridayHistory = new byte[96];
	public byte[] saturdayHistory = new byte[96];
	public byte[] sundayHistory = new byte[96];

	 /**
	  * One frame factory shared by every instance.
	  */
	 static HMFrameFactory factory;

	 
	 static {
		 factory = new HMFrameFactory();
	 }
	 
	

   /**
    * The context is stored before update because update registers receivers with it.
    */
   public PRTHW(byte[] values,Context con) {
	   
	   	myContext = con ;
		update(values);		
	}
	

   public class setTempReceiver extends BroadcastReceiver {
		public void onReceive (Context context, Intent intent){	
			// The "ids" extra must be a HashMap; device_id is parsed with Integer.valueOf, so a
			// non-numeric id throws here. Zeroing lastRefresh lets the next refresh bypass the
			// 2000 ms throttle.
			Hashtable idList = new Hashtable((HashMap) intent.getExtras().get("ids"));
			if(idList.containsKey(Integer.valueOf(device_id))){ // if this thermostat is in the list of ids to set the temp/holiday for
				lastUpdate = 0;
				lastRefresh = 0;
				setTempHold(intent.getExtras().getString("TEMP"), intent.getExtras().getString("TIME"));
			} 
		}  
	 }

   /**
    * Registered in update on HMStatics.filterSummer; forwards the RUNMODE extra to setRunMode for
    * matching ids.
    */
   public class setRunModeReceiver extends BroadcastReceiver {
		public void onReceive (Context context, Intent intent){	
			Hashtable idList = new Hashtable((HashMap) intent.getExtras().get("ids"));
			if(idList.containsKey(Integer.valueOf(device_id))){ // if this thermostat is in the list of ids to set the temp/holiday for
				Log.v("Summer Mode set for : ", device_id);
				setRunMode(intent.getExtras().getString("RUNMODE"));
			} 
		}  
	 }

   
   /**
    * Reads the five date and time extras as strings and hands them to setHoliday, whose branches
    * parse them with Integer.valueOf.
    */
   public class setHolidayReceiver extends BroadcastReceiver {
		public void onReceive (Context context, Intent intent){	
			Hashtable idList = new Hashtable((HashMap) intent.getExtras().get("ids"));
			if(idList.containsKey(Integer.valueOf(device_id))){ // if this thermostat is in the list of ids to set the temp/holiday for
			setHoliday(intent.getExtras().getString("YEAR"), intent.getExtras().getString("MONTH"), intent.getExtras().getString("DAY"), intent.getExtras().getString("HOUR"), intent.getExtras().getString("MIN"));
			} 
		}  
	 }
   
	/**
	 * The decoder choice uses the global connection type, not anything in the bytes, so the same
	 * array is read with different offsets per connection.
	 */
	public void update(byte[] values) {
		
		if(HMStatics.connectionType!=3){
			wifiValues(values);
		} else {			
			rfValues(values);
		}
		
		lastUpdate = System.currentTimeMillis();
		
		if(receiver==null){       
	        receiver = new setTempReceiver();
	        myContext.registerReceiver(receiver, new IntentFilter(HMStatics.filterTempHold));
		}
		
		if(receiverSummer==null){   		  
			Log.v("Receiver", "REGISTERED");
	        receiverSummer = new setRunModeReceiver();
	        myContext.registerReceiver(receiverSummer, new IntentFilter(HMStatics.filterSummer));
		}
		
    }
    
    public void setUpdateCallback(HMTextUpdate update){    	
    	updateCallback = update;
    }
    
    /**
     * Offsets are fixed; the program block offset depends on program_mode and type, and both
     * connectionType branches use the same offsets. Example: program_mode 1 and type 4 give
     * programArry from index 76 and hotWaterArray from 191, so values must be at least 191 bytes
     * long.
     */
    public void wifiValues(byte[] values) {
		type = values[4];
    	temp_format=values[5];
		HMStatics.setTempFormat(temp_format);
		switch_dif = values[6];
		frost_protection=values[7];
		output_delay=values[10];
		program_mode = values[16];
	
		frost_temp = values[17];
	
		set_room_temp = values[18];
		floor_max_limit = values[19];
		floor_max_enabled = values[20];
		keylock = values[22];
		runmode = values[23];
		away = values[24];	
		water_boost = values[36];

		if(HMStatics.connectionType==1){
			if(program_mode==1){
		    	
		    	if(type==4){
		    		programArry = new byte[values.length-76];
		    		System.arraycopy(values, 76, programArry, 0, values.length-76);
		    		hotWaterArray = new byte[values.length-191];
		    		System.arraycopy(values, 191, hotWaterArray, 0, values.length-191);
		    	
		    	} else {
		    		programArry = new byte[values.length-41];
		    		System.arraycopy(values, 41, programArry, 0, values.length-41);
		    	}
		    } else {
		    	if(type==4){
		    		programArry = new byte[values.length-44];
		    		System.arraycopy(values, 44, programArry, 0, values.length-44);
		    	
		    		hotWaterArray = new byte[values.length-75];
		    		System.arraycopy(values, 75, hotWaterArray, 0, values.length-75);
		    	
		    	} else {
		    		programArry = new byte[values.length-41];
		    		System.arraycopy(values, 41, programArry, 0, values.length-41);
		    	}
		    }
		} else {
			if(program_mode==1){
		    	
		    	if(type==4){
		    		programArry = new byte[values.length-76];
		    		System.arraycopy(values, 76, programArry, 0, values.length-76);
		    		hotWaterArray = new byte[values.length-191];
		    		System.arraycopy(values, 191, hotWaterArray, 0, values.length-191);
		    	
		    	} else {
		    		programArry = new byte[values.length-41];
		    		System.arraycopy(values, 41, programArry, 0, values.length-41);
		    	}
		    } else {
		    	if(type==4){
		    		programArry = new byte[values.length-44];
		    		System.arraycopy(values, 44, programArry, 0, values.length-44);
		    	
		    		hotWaterArray = new byte[values.length-75];
		    		System.arraycopy(values, 75, hotWaterArray, 0, values.length-75);
		    	
		    	} else {
		    		programArry = new byte[values.length-41];
		    		System.arraycopy(values, 41, programArry, 0, values.length-41);
		    	}
		    }
	    
		}
	    // Reads a 16-bit value at offset 37; if it reads -1 it falls back to offset 33, then to
	    // offset 35.
	    byte[] tempTemp = new byte[2];    
	    System.arraycopy(values, 37, tempTemp,0,2); 
	    room_temp = HMUtils.getShortValue(tempTemp,false);
	    
	    if(room_temp==-1){
	    	System.arraycopy(values, 33, tempTemp,0,2); 
	    	room_temp = HMUtils.getShortValue(tempTemp,false);
	    	
	    	if(room_temp==-1){
		    	System.arraycopy(values, 35, tempTemp,0,2); 
		    	room_temp = HMUtils.getShortValue(tempTemp,false);
		    	
		    	
		    }
	    }
	    
	    
	    // Boost minutes sit at offsets 41 and 42 in the same decode.
	    System.arraycopy(values, 41, tempTemp,0,2); 
	    short boostMinutes = HMUtils.getShortValue(tempTemp,false);
	    
	    // A positive byte at offset 30 sets isHoliday; the string is bytes 27, 26 and 25 in that
	    // order, with "20" put before the last one.
	    if(values[30]>0){
	    	holiday_time = String.valueOf(values[27])+"-"+String.valueOf(values[26])+"-"+"20"+String.valueOf(values[25]);
		    isHoliday = 1;
	    } else {
	    	isHoliday = 0;
	    }
	    
	    // Integer division before the float store: 90 minutes gives 1, stored as 1.0.
	    boost = boostMinutes/60;
  	    // Overwrites the value read from offset 36 above, so offset 43 wins.
  	    water_boost = values[43];
	    byte[] tempTemp2 = new byte[2];    
	    System.arraycopy(values, 31, tempTemp2,0,2); 
	    temp_hold_time = HMUtils.getShortValue(tempTemp2,false);
	
	
	}
	
	/**
	 * Same field layout as wifiValues up to offset 23, but away is not read from the bytes. It
	 * starts at 0 and is derived at the end from runmode and water_boost.
	 */
	public void rfValues(byte[] values) {
		
		type = values[4];
    	temp_format=values[5];
		HMStatics.setTempFormat(temp_format);
		switch_dif = values[6];
		frost_protection=values[7];
		output_delay=values[10];
		program_mode = values[16];
		frost_temp = values[17];
		set_room_temp = values[18];
		floor_max_limit = values[19];
		floor_max_enabled = values[20];
		keylock = values[22];
		Log.v("KEYLOCK", String.valueOf(keylock));
		Log.v("WRITECOUNT", String.valueOf(write_count));
		runmode = values[23];
		away = 0;    
		if(HMStatics.connectionType==1){
			if(program_mode==1){
		    	
		    	if(type==4){
		    		programArry = new byte[values.length-44];
		    		System.arraycopy(values, 44, programArry, 0, values.length-44);
		    		hotWaterArray = new byte[values.length-191];
		    		System.arraycopy(values, 191, hotWaterArray, 0, values.length-191);
		    	
		    	} else {
		    		programArry = new byte[values.length-41];
		    		System.arraycopy(values, 41, programArry, 0, values.length-41);
		    		
		    		hotWaterArray = new byte[values.length-178];
		    		System.arraycopy(values, 178, hotWaterArray, 0, values.length-178);
		    				    		
		    	}
		    } else {
		    	if(type==4){
		    		programArry = new byte[values.length-44];
		    		System.arraycopy(values, 44, programArry, 0, values.length-44);
		    	
		    		hotWaterArray = new byte[values.length-75];
		    		System.arraycopy(values, 75, hotWaterArray, 0, values.length-75);
		    	
		    	} else {
		    		programArry = new byte[values.length-41];
		    		System.arraycopy(values, 41, programArry, 0, values.length-41);
		    	}
		    }
		} else {
			if(program_mode==1){
		    	
		    	if(type==4){
		    		programArry = new byte[values.length-66];
		    		System.arraycopy(values, 66, programArry, 0, values.length-66);
		    		hotWaterArray = new byte[values.length-181];
		    		System.arraycopy(values, 181, hotWaterArray, 0, values.length-181);
		    	
		    	} else {
		    		programArry = new byte[values.length-33];
		    		System.arraycopy(values, 33, programArry, 0, values.length-33);
		    	}
		    } else {
		    	if(type==4){
		    		programArry = new byte[values.length-34];
		    		System.arraycopy(values, 34, programArry, 0, values.length-34);
		    	
		    		hotWaterArray = new byte[values.length-65];
		    		System.arraycopy(values, 65, hotWaterArray, 0, values.length-65);
		    	
		    	} else {
		    		programArry = new byte[values.length-33];
		    		System.arraycopy(values, 33, programArry, 0, values.length-33);
		    	}
		    }
		    
		}
	    // Room temperature is read at offset 32, then 30, then 28, each fallback taken only when
	    // the previous read is -1.
	    byte[] tempTemp = new byte[2];    
	    System.arraycopy(values, 32, tempTemp,0,2); 
	    short x = HMUtils.getShortValue(tempTemp,false);
	    room_temp = x;
	    
	    if(room_temp==-1){
	    	System.arraycopy(values, 30, tempTemp,0,2); 
	    	room_temp = HMUtils.getShortValue(tempTemp,false);
	    	
	    	if(room_temp==-1){
		    	System.arraycopy(values, 28, tempTemp,0,2); 
		    	room_temp = HMUtils.getShortValue(tempTemp,false);
		    	
		    	
		    }
	    }
	    
	    // Only arrays longer than 36 bytes supply water_boost and the boost minutes at offsets 41
	    // and 42, which x then holds.
	    if(values.length>36){
		    water_boost = values[36];
		    System.arraycopy(values, 41, tempTemp,0,2); 
		    x = HMUtils.getShortValue(tempTemp,false);
	    }
	    
	    // Holiday length is a 16-bit value at offsets 24 and 25; any positive count marks holiday
	    // and clears away.
	    byte[] holidayHoursArr = new byte[2];    
	    System.arraycopy(values, 24, holidayHoursArr,0,2); 
	    holiday_time = String.valueOf(HMUtils.getShortValue(holidayHoursArr,false));
	    
	    if(Integer.valueOf(holiday_time)>0){
		    isHoliday = 1;
		    away = 0;
	    } else {
	    	isHoliday = 0;
	    }
	   
	    
	    // Integer division again: 150 minutes gives boost 2.
	    boost = x/60;
	    byte[] tempTemp2 = new byte[2];    
	    System.arraycopy(values, 26, tempTemp2,0,2); 
	    // Hold time is the 16-bit value at offsets 26 and 27.
	    temp_hold_time = HMUtils.getShortValue(tempTemp2,false);
	    
	    // Run mode 1 counts as away unless a water boost is active; a holiday set earlier in this
	    // method does not block it.
	    if(runmode==1 && water_boost <1){
	    	away = 1;	    	
	    }
	
	
	}

	/**
	 * callType 1 with dataUpdate set to this, so the read's response is decoded by event on this
	 * object.
	 */
	public void refresh(String from){
		
		if((System.currentTimeMillis()-lastRefresh)>2000){
			lastRefresh = System.currentTimeMillis();
			
			Log.v("Refresh", "Refresh called from "+from);
			
			HMNetworkCall call = new HMNetworkCall();
			call.callType = 1;
			call.deviceID = Integer.valueOf(device_id);
			call.dataUpdate = this;
			HMUtils.getDownloader(myContext).download("",call);
			
		}
		
	}
	
	
	/**
	 * Each setter parses a decimal string and keeps the low 8 bits via byteValue, so "300" is sent
	 * as 44. Addresses 17, 18, 19, 22 and 23 match the offsets the decoders read back into
	 * frost_temp, set_room_temp, floor_max_limit, keylock and runmode.
	 */
	public void setFrostTemp(String temp){
		byte[] tempBoost = {Integer.valueOf(temp).byteValue()};
    	sendFrame(getNetworkCall(tempBoost,17));
	}
	
	public void setTemp(String temp){
		
		
		byte[] newTemp = {Integer.valueOf(temp).byteValue()};
    	sendFrame(getNetworkCall(newTemp,18));
	}
	
	public void setFloorMax(String temp){
		byte[] newTemp = {Integer.valueOf(temp).byteValue()};
		
		
    	sendFrame(getNetworkCall(newTemp,19));
    	
	}
	
	public void turnOnOff(String switchVal){
		byte[] newTemp = {Integer.valueOf(switchVal).byteValue()}; // SEND 1 for ON, 0 for OFF
    	sendFrame(getNetworkCall(newTemp,21));
	}
	
	public void setKeyLock(String switchVal){
		Log.v("KEYLOCK SENT", switchVal);
		byte[] newTemp = {Integer.valueOf(switchVal).byteValue()}; // SEND 1 to KEYLOCK, 0 for KEYUNLOCK
    	sendFrame(getNetworkCall(newTemp,22));
	}
	
	public void setRunMode(String switchVal){
		byte[] newTemp = {Integer.valueOf(switchVal).byteValue()}; // SEND 1 RUNMODE SWITCH 0 for NORMAL
    	sendFrame(getNetworkCall(newTemp,23));
	}
	
	public void setHotWaterBoost(String switchVal){
		byte[] newTemp = {Integer.valueOf(switchVal).byteValue()};
    	sendFrame(getNetworkCall(newTemp,42));
	}
	
	/**
	 * Zeroing lastUpdate marks the cached state as stale. Non-RF sends five bytes with the year
	 * minus 2000 so it fits one byte; RF sends only the hour count, so 300 hours becomes bytes 44
	 * and 1.
	 */
	public void setHoliday(String year, String month, String day, String hour, String min){
		lastUpdate = 0;
		
		if(HMStatics.connectionType!=3){
		
	    	byte[] holidayTime = {(byte) (Integer.valueOf(year)-2000),
	    			Integer.valueOf(month).byteValue(),
	    			Integer.valueOf(day).byteValue(),
	    			Integer.valueOf(hour).byteValue(),
	    			Integer.valueOf(min).byteValue()};
		
	    	sendFrame(getNetworkCall(holidayTime,24));	

		} else {
			
			// RF: hours as a little-endian 16-bit value
			byte[] parsedHour = {Integer.valueOf(hour).byteValue(),Integer.valueOf(Integer.valueOf(hour)/256).byteValue()};
		
			sendFrame(getNetworkCall(parsedHour,24));	
		}
		
	}
	
	/**
	 * Clears address 24 with one zero byte on non-RF links and two on RF, matching the payload
	 * sizes setHoliday writes there.
	 */
	public void cancelHoliday(){
		
		if(HMStatics.connectionType!=3){
		  	byte[] holidayTime = new byte[1];
			holidayTime[0] = 0;
	    	sendFrame(getNetworkCall(holidayTime,24));	
		} else {
			byte[] holidayTime = new byte[2];
			holidayTime[0] = 0;
			holidayTime[1] = 0;
	    	sendFrame(getNetworkCall(holidayTime,24));	
		
		}
		
	}
	
	
	/**
	 * address is an offset inside the program block: 72 is added in program_mode 1, otherwise 40.
	 * Type and connection type lead to the same offset in every branch.
	 */
	public void setTimes( byte[] timeTemp, int address){
		
		if(program_mode==1){
	    	if(type==4){
	    		sendFrame(getNetworkCall(timeTemp,address+72));
	    	} else {
	    		sendFrame(getNetworkCall(timeTemp,address+72));
	    	}
	    } else {
	    	if(HMStatics.connectionType==1){
		    	if(type==4){
		    		sendFrame(getNetworkCall(timeTemp,address+40));
		    	} else {
		    		sendFrame(getNetworkCall(timeTemp,address+40));
		    	}
	    	} else {
	    		if(type==4){
		    		sendFrame(getNetworkCall(timeTemp,address+40));
		    	} else {
		    		sendFrame(getNetworkCall(timeTemp,address+40));
		    	}
	    	}
	    }
		
	}
	
	/**
	 * Hot-water offsets are 187 in program_mode 1, otherwise 71.
	 */
	public void setHotWaterTimes(byte[] timeTemp, int address) {
		
		if(program_mode==1){
			sendFrame(getNetworkCall(timeTemp,address+187));
		} else {
			sendFrame(getNetworkCall(timeTemp,address+71));
		}
		
	}
	
	/**
	 * Non-RF devices with type above 3 take away mode at address 31; all others go through
	 * setRunMode at address 23. Switching away on also writes 0 to address 42, the same address
	 * setHotWaterBoost uses.
	 */
	public void setAwayMode(String away){
			byte[] tempBytes = {Integer.valueOf(away).byteValue()};
		if(HMStatics.connectionType!=3){
			if(type>3){
	    		sendFrame(getNetworkCall(tempBytes,31));
			}else {
				setRunMode(away);
			}
    	} else {
    		setRunMode(away);
    	}
		if(away.equals("1")){
			setWaterBoost("0");
		}
    	
	}
	
	public void setWaterBoost(String away){
		byte[] tempBoost = {Integer.valueOf(away).byteValue()};
    	sendFrame(getNetworkCall(tempBoost,42));
	}
	
	
	/**
	 * A time of "0" skips writing the temperature and sends only the zero hold. Otherwise the
	 * temperature goes to address 18 first, then the time as a little-endian 16-bit value at
	 * address 32: "300" gives bytes 44 and 1. Short.valueOf throws above 32767.
	 */
	public void setTempHold(String floorTemp, String stringTime){
		byte highByte;
		byte lowByte;
		byte[] parsedToBytes;
		byte[] newTemp = new byte[1];
		if(!stringTime.equals("0")){
			newTemp[0] = Integer.valueOf(floorTemp).byteValue();	    	
	    	sendFrame(getNetworkCall(newTemp,18));	
		}  	
    	
		highByte = (byte) (Short.valueOf(stringTime).shortValue()>>8);
		lowByte = (byte) (Short.valueOf(stringTime).shortValue()&0x00FF);
		parsedToBytes = new byte[]{lowByte,highByte};
		sendFrame(getNetworkCall(parsedToBytes,32));
		
	}
	
	

	
	/**
	 * callType 2 marks a write; its response goes to updateData, which may be null.
	 */
	public HMNetworkCall getNetworkCall(byte[] bytes,int address){
		HMNetworkCall stat = new HMNetworkCall();
		stat.frame = createWriteFrame(address, bytes);
		stat.callType = 2;
		stat.dataUpdate = updateData;
		
		return stat;
		
	}
	
	/**
	 * Connection types 1 and 3 build the same frame, which includes device_id; type 2 omits the
	 * id. Any other type yields null.
	 */
	public byte[] createWriteFrame(int address,byte[] byt){
		
		if(HMStatics.connectionType==1){  //MCB NETWORK
			return factory.createWriteFrameForMCBData(byt.length,HMNetworkManager.pin,address,byt,device_id);
			
		} else if(HMStatics.connectionType==2){ //WIFI BOX
	    	return factory.createWriteFrameForData(byt.length,HMNetworkManager.pin,address,byt);
	    	
		} else if(HMStatics.connectionType==3){ //RF POD
			return factory.createWriteFrameForMCBData(byt.length,HMNetworkManager.pin,address,byt,device_id);
			
		}
		
		return null;
	}
	
	public void sendFrame(HMNetworkCall boxStat ){	    
		HMUtils.getDownloader(myContext).download("", boxStat);		
	}
	
	/**
	 * Skips a 5-byte header, then copies seven consecutive 96-byte blocks, so hist needs at least
	 * 677 bytes.
	 */
	public void parseHistory(byte[] hist){
		
		System.arraycopy(hist, 5, mondayHistory, 0, 96);
		System.arraycopy(hist, 5+96, tuesdayHistory, 0, 96);
		System.arraycopy(hist, 5+192, wednesdayHistory, 0, 96);
		System.arraycopy(hist, 5+288, thursdayHistory, 0, 96);
		System.arraycopy(hist, 5+384, fridayHistory, 0, 96);
		System.arraycopy(hist, 5+480, saturdayHistory, 0, 96);
		System.arraycopy(hist, 5+576, sundayHistory, 0, 96);
		
	}
	
	
	/**
	 * For types 1 and 3 the length comes from bytes 6 and 7, and the copy starts at byte 6, so
	 * values begins with those two length bytes. Type 2 drops the first 7 bytes. After decoding,
	 * the text callback fires before updateData.
	 */
	public void event(byte[] response) {
		byte[] values = null;
		if(HMStatics.connectionType==1 || HMStatics.connectionType==3){
			byte[] b = {response[6],response[7]};
	    	int x = HMUtils.getShortValue(b,false);		    	        	
	    	values = new byte[x];
	    	write_count = response[3];
	    	System.arraycopy(response, 6, values, 0, x);
		}else if(HMStatics.connectionType==2){
			values = new byte[response.length-7];
	    	System.arraycopy(response, 7, values, 0, response.length-7);
		}
		
		
		if(HMStatics.connectionType!=3){
			
			wifiValues(values);
		
		} else {
			
			rfValues(values);
			
		}
		
		lastUpdate = System.currentTimeMillis();
		if(updateCallback!=null){
			updateCallback.event();
		}
		
		if(updateData!=null){
			updateData.event(null);
		}
	
	}
	
}
