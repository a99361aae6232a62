/*
 * Holds the decoded state of one thermostat and writes changes back to it. The constructor and
 * updateStatValues decode a status byte array into public fields. The setters turn values into
 * small byte payloads and wrap them in a write frame chosen by HMStatics.connectionType through
 * HMFrameFactory. They then pass the frame to HMUtils.getDownloader. Broadcast receivers act only
 * when the intent's "ids" map holds this stat's id; they then write schedules from the shared
 * HMStatics.copyArray, or holiday and hold values taken from the intent.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class HMIBoxStat implements Serializable{

	public int away = -1;
	public String temp = "--.-";
	public String statName;
	public String holdetemp = "--.-";
	public int type = 0;
	public int temp_format = 0;
	public int program_mode = 0;
	public int run_mode = 0;
	public int locked = 0;
	public int heat = 0;
	public int hotwater = 0;
	public int on_off = 0;

	public int is_holiday = 0;
	public int is_summer = 0;

    /**
     * iStatID comes from data[0] as a signed byte. It is the key matched in broadcast id maps and
     * the stat id placed in MCB frames.
     */
    public int iStatID, iTimerBoostMinutes;
	public TMONE one;
	public PRTHW module;

	public int iType;
	
	Context mCon;
	
	// returns the masked bit value (1 << bit) when set, not 1
	private static int isBitSet(byte b, int bit)
	{
	    return (b & (1 << bit));
	}
	
	public HMIBoxStat(byte[] data, Context con){
		
		iStatID = data[0];
		
		values(data);
        mCon = con;
		
		// factory must be set before any setter runs, because createWriteFrame uses it; values()
		// needs neither factory nor mCon.
		factory = new HMFrameFactory();

        // The receiver fields belong to each instance and start null, so every new stat registers
        // its own copy and switch receivers with the given context.
        if(copyReceiver == null){
            copyReceiver = new setCopyReceiver();
            con.registerReceiver(copyReceiver, new IntentFilter(HMStatics.filterCopyHold));
         }

        if(switchReceiver == null){
            switchReceiver = new setSwitchReceiver();
            con.registerReceiver(switchReceiver, new IntentFilter(HMStatics.filterSwitch));
        }
		
	}
	
	public void updateStatValues(byte[] data){
		
		values(data);

		
	}
	private void values(byte[] data){
		
		// Adds the two signed bytes, prints the sum in decimal, then parses that text as hex. A
		// sum of 3 gives 3, but a sum of 12 gives 18. These two bytes are also the first two name
		// characters.
		iTimerBoostMinutes = Integer.parseInt(String.valueOf(data[1] + data[2]), 16);

		StringBuilder builder = new StringBuilder();
		
		// The name is bytes 1 to 15, with each signed byte cast straight to a char.
		for(int a = 0; a < 15; a++){
			
			builder.append((char)data[1
			                          
			                          + a]);
			
		}
		
		statName = builder.toString();
		
		// type keeps the whole signed status byte, and iType keeps its low nibble.
		type = data[17];
		
		iType = data[17] & 0x0F;

		
		// A status byte of 0xFF reads as -1 and skips all the decoding below, so the earlier
		// values stay in place.
		if(type != -1){
			// This is an arithmetic shift, so a byte with its top bit set gives a negative mode;
			// for example, 0x91 gives -7.
			program_mode = data[17] >> 4;
			Log.v("PROGRAM MODE " + statName, String.valueOf(program_mode));
			int index = 0;
			
			for(int a = 0; a < 4; a ++){
				
				if(a == 0){
					if((index + isBitSet(data[17], a)) == 1){
						index = 1;
					}else{
						index = 0;
					}
				}else if( a==1){
					if((index + isBitSet(data[17], a)) == 1 ){
						index = 2;
					}else{
						index = 0;
					}
				}else if(a==2){
					if((index + isBitSet(data[17], a)) == 1 ){
						index = 3;
					}else{
						index = 0;
					}
				}
				
			}
			
		
			
			
			// Byte 21 holds the flags, from bit 0 upward: locked, heat, run mode, hot water,
			// temperature format, summer, holiday and away.
			for(int a = 0; a < 8; a++){
				
				switch(a){
				
				case 0:
				// locked, heat and temp_format keep the raw mask, so they read 1, 2 and 16 when
				// set; the other flags are normalised to 1.
				locked = isBitSet(data[21], a);
				Log.d("LOCKED IS ", String.valueOf(locked));
				break;
				case 1:
				heat = isBitSet(data[21], a);
				break;
				case 2:
				run_mode = isBitSet(data[21], a) > 0 ? 1 : 0;
				break;
				case 3:
				hotwater = isBitSet(data[21], a) > 0 ? 1 : 0;
				break;
				case 4:
				temp_format = isBitSet(data[21], a);
				break;
				case 5:
				is_summer = isBitSet(data[21], a) > 0 ? 1 : 0;
				Log.d("SUMMER is ", String.valueOf(is_summer));
				break;
				case 6:
				is_holiday = isBitSet(data[21], a) > 0 ? 1 : 0;
				Log.d("HOLIDAY is ", String.valueOf(is_holiday));
				break;
				case 7:
				// Works for bit 7 because the byte is sign-extended: 0x80 becomes 0xFFFFFF80 and
				// still masks to 128.
				away = isBitSet(data[21], a) > 0 ? 1 : 0;
				Log.d("AWAY is ", String.valueOf(away));
				break;
				
				
				}
				
			}
			
			if(type != -1){
				
				byte[] tmp = new byte[2];
				
				System.arraycopy(data, 18, tmp, 0, 2);
				
				// Bytes 18 and 19 form the current temperature through HMUtils.getShortValue, and
				// byte 20 is the hold temperature as a signed decimal.
				temp = String.valueOf(HMUtils.getShortValue(tmp, true));
				
				holdetemp = String.valueOf(data[20]);
				
			
				
			}
		
		
			
		}
		
	}
	
	/**
	 * Writes a five-byte date at location 24: the year minus 2000, the month, the day, then zero
	 * hour and minute. For example, 2024-3-9 becomes 24, 3, 9, 0, 0.
	 */
	public void setHoliday(String year, String month, String day){
		
		byte[] data = new byte[5];
				
		data[0] = (byte) (Integer.valueOf(year)-2000);
		data[1] = Integer.valueOf(month).byteValue();
		data[2] = Integer.valueOf(day).byteValue();
		data[3] = 0;
		data[4] = 0;
		
		sendFrame(getNetworkCall(data, 24));
		
	}
	 public void setHoliday(String year, String month, String day, String hour, String minute){
	    	
	 	   // Connection type 3 instead writes the hour argument as a little-endian 16-bit value,
	 	   // so 300 becomes 0x2C, 0x01; year, month, day and minute are ignored on that path.
	 	   if(HMStatics.connectionType != 3){
		        byte[] data = new byte[5];
		        
		        data[0] = (byte) (Integer.valueOf(year)-2000);
		        data[1] = Integer.valueOf(month).byteValue();
		        data[2] = Integer.valueOf(day).byteValue();
		        data[3] = Integer.valueOf(hour).byteValue();
		        data[4] = Integer.valueOf(minute).byteValue();
		        
		        sendFrame(getNetworkCall(data, 24));
	        }else{
	            byte[] data = new byte[2];
		        
		        data[0] = Integer.valueOf(hour).byteValue(); //low byte
		        data[1] = Integer.valueOf(Integer.valueOf(hour)/256).byteValue(); //high byte
		        sendFrame(getNetworkCall(data, 24));
	        }
	    	
	    }
	public void sendFrame(HMNetworkCall call){
		
		
		HMUtils.getDownloader(mCon).download("", call);
		
	}
	/**
	 * Every call built here has callType 2, and the frame is null when connectionType is not 1, 2
	 * or 3.
	 */
	public HMNetworkCall getNetworkCall(byte[] data, int location){
		
		HMNetworkCall stat = new HMNetworkCall();
		stat.frame = createWriteFrame(location, data);
		stat.callType = 2;
		
		return stat;
	
	}
	public byte[] createWriteFrame(int location, byte[] data){
		
		// Types 1 and 3 put the stat id inside the frame; type 2 uses the frame without it.
		if(HMStatics.connectionType == 1){
		
			return factory.createWriteFrameForMCBData(data.length, HMNetworkManager.pin, location, data, String.valueOf(iStatID));
			
		}else if(HMStatics.connectionType == 2){
			return factory.createWriteFrameForData(data.length, HMNetworkManager.pin, location, data);
			
		}else if(HMStatics.connectionType == 3){
			return factory.createWriteFrameForMCBData(data.length, HMNetworkManager.pin, location, data, String.valueOf(iStatID));
			
		}else{
			
			return null;
			
		}
		
	}
	public void setSwitchTimes(byte[] data, int location){
		
		sendFrame(getNetworkCall(data, location));
		
	}
	public void setTimes(byte[] data, int location){

        // Only program_mode picks the offset: 1 adds 72 and any other value adds 40. The type
        // check sends the same frame either way.
        if(program_mode == 1){

            if(type == 4){
                sendFrame(getNetworkCall(data, location+72));
            }
            else{
                sendFrame(getNetworkCall(data, location+72));
            }
        }else if(HMStatics.connectionType == 1){

            if(type == 4){
                sendFrame(getNetworkCall(data, location+40));
            }
            else{
                sendFrame(getNetworkCall(data, location+40));
            }

        }
        else{
            if(type == 4){
                sendFrame(getNetworkCall(data, location+40));
            }
            else{
                sendFrame(getNetworkCall(data, location+40));
            }
        }


	}
	
	
	public void setRunMode(String runMode){
		
		
		byte[] data = new byte[1];
		// Integer.valueOf followed by byteValue keeps only the low 8 bits, so values above 127
		// become negative bytes.
		data[0] = Integer.valueOf(runMode).byteValue(); // this has to be a byte not an int
		
		
		sendFrame(getNetworkCall(data, 23));
	}
	
	public void setTemp(String temp){
		
		
		byte[] data = new byte[1];
		data[0] = Integer.valueOf(temp).byteValue(); // this has to be a byte not an int

		// Written at location 18, the same location setTempHold writes its temperature to.
		sendFrame(getNetworkCall(data, 18));
	}
	
	/**
	 * Sends two separate frames: first the temperature at 18, then the minutes at 32 as a
	 * little-endian short, so 90 minutes becomes 0x5A, 0x00. Short.valueOf rejects values above
	 * 32767.
	 */
	public void setTempHold(String temp, String minutes){
		
		
		byte[] data = new byte[1];
		data[0] = Integer.valueOf(temp).byteValue(); // this has to be a byte not an int
		sendFrame(getNetworkCall(data, 18));
		
		byte highByte = (byte)(Short.valueOf(minutes)>>8);
	     byte lowByte = (byte)(Short.valueOf(minutes)&0xff);
	     
	     byte[] byteArrayNew = new byte[2];
	     byteArrayNew[0] = lowByte;
	     byteArrayNew[1] = highByte;
	     
	     sendFrame(getNetworkCall(byteArrayNew, 32));
	}

	
	HMFrameFactory factory;
	
	

    /**
     * Writes the shared switch times to this stat when its id is in the broadcast.
     */
    public class setSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The "ids" extra must be a HashMap; it is copied into a Hashtable, and its keys are
            // matched against iStatID.
            Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>((HashMap)intent.getExtras().get("ids"));

            if(ids.containsKey(iStatID)){

                // Splits the shared copyArray into 16-byte blocks, written from 71 in mode 0 and
                // from 187 otherwise. A trailing partial block is dropped, so 40 bytes send only
                // two blocks.
                if(program_mode == 0){
                    byte[] times = new byte[HMStatics.copyArray.length];

                    System.arraycopy(HMStatics.copyArray, 0, times, 0, HMStatics.copyArray.length);

                    for(int a = 0; a < times.length/16 ; a++){

                        byte[] newArray = new byte[16];

                        System.arraycopy(times, a*16, newArray, 0, 16);


                        setSwitchTimes(newArray, 71 + (a *16));

                    }
                }
                else{
                    byte[] times = new byte[HMStatics.copyArray.length];

                    System.arraycopy(HMStatics.copyArray, 0, times, 0, HMStatics.copyArray.length);

                    for(int a = 0; a < times.length/16 ; a++){

                        byte[] newArray = new byte[16];

                        System.arraycopy(times, a*16, newArray, 0, 16);


                        setSwitchTimes(newArray, 187 + (a *16));

                    }
                }

            }



        }
    }


    /**
     * Sets a holiday on this stat when its id is in the broadcast.
     */
    public class setHolidayReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>((HashMap)intent.getExtras().get("ids"));

            if(ids.containsKey(iStatID)){
                // Stats whose iType is 5 use the three-argument setHoliday, which zeroes hour and
                // minute; other stats pass HOUR and MIN from the extras.
                if(iType != 5){
                    setHoliday(intent.getExtras().getString("YEAR"),
                            intent.getExtras().getString("MONTH"),
                            intent.getExtras().getString("DAY"),
                            intent.getExtras().getString("HOUR"),
                            intent.getExtras().getString("MIN"));
                }
                else{
                    setHoliday(intent.getExtras().getString("YEAR"),
                            intent.getExtras().getString("MONTH"),
                            intent.getExtras().getString("DAY"));
                }
            }

        }


    }

    /**
     * Writes the copied schedule to this stat when its id is in the broadcast.
     */
    public class setCopyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>((HashMap)intent.getExtras().get("ids"));

            if(ids.containsKey(iStatID)){

                // Skips the first 7 bytes in mode 0, or 31 otherwise, and writes 12-byte blocks
                // through setTimes, which adds its own offset. In mode 0 with 55 bytes, 48 remain
                // and four blocks land at 47, 59, 71 and 83.
                if(program_mode == 0){

                    byte[] times = new byte[HMStatics.copyArray.length -7];

                    System.arraycopy(HMStatics.copyArray, 7, times, 0, HMStatics.copyArray.length-7);

                    for(int a = 0; a < times.length/12 ; a++){

                        byte[] newArray = new byte[12];

                        System.arraycopy(times, a*12, newArray, 0, 12);


                        setTimes(newArray, 7 + (a *12));

                    }
                }
                else{
                    byte[] times = new byte[HMStatics.copyArray.length -31];

                    System.arraycopy(HMStatics.copyArray, 31, times, 0, HMStatics.copyArray.length-31);

                    for(int a = 0; a < times.length/12 ; a++){

                        byte[] newArray = new byte[12];

                        System.arraycopy(times, a*12, newArray, 0, 12);


                        setTimes(newArray, 31 + (a *12));

                    }
                }

            }



        }
    }


    /**
     * Sets the hold temperature and hold time on this stat when its id is in the broadcast.
     */
    public class setTempReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>((HashMap)intent.getExtras().get("ids"));

            if(ids.containsKey(iStatID)){

                // The TEMP and TIME extras must be numeric strings, because setTempHold parses
                // them.
                setTempHold(intent.getExtras().getString("TEMP"), intent.getExtras().getString("TIME"));

            }

        }

    }
	 BroadcastReceiver copyReceiver, holdReceiver, switchReceiver, holidayReceiver, summerReceiver, lockReceiver;
}
