/*
 * Builds the byte frames sent to heating controllers. Each frame starts with a command byte, then
 * the total frame length including two checksum bytes, then a zero byte, then the numeric PIN as
 * low and high bytes, then a payload specific to the command. Each method builds the frame, copies
 * it into an array two bytes longer and passes both to HMUtils.getCRCString to fill that tail.
 * Numeric strings go through Integer.valueOf, so a non-numeric PIN or stat id throws
 * NumberFormatException.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import com.zenletro.engineroom.nuheat.tools.HMUtils;

public class HMFrameFactory {

	/**
	 * Byte 1 is 0x0B, that is 11: the nine bytes here plus two checksum bytes. PIN 1234 (0x04D2)
	 * is written as 0xD2 then 0x04.
	 */
	public byte[] createDCBRequestFrameForWIFIStat(String pin){
		
		byte[] frame = new byte[]{
				 (byte) 0x93,
				 (byte) 0x0B,
				 (byte) 0x00,
				 Integer.valueOf(pin).byteValue(),
				 (byte) (Integer.valueOf(pin)/256),
				 (byte) 0x00,
				 (byte) 0x00,
				 (byte) 0xFF,
				 (byte) 0xFF
		};
		
		byte[] newFrame = new byte[11];
		
		System.arraycopy(frame, 0, newFrame, 0, 9);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * The same length rule applies with 0x08: six bytes plus two checksum bytes. Byte 5 is the low
	 * byte of the stat id.
	 */
	public byte[] createDCBRequestFrameForMCU(String pin, String statID){
		
		byte[] frame = new byte[]{
				 (byte) 0x98,
				 (byte) 0x08,
				 (byte) 0x00,
				 Integer.valueOf(pin).byteValue(),
				 (byte) (Integer.valueOf(pin)/256),
				 Integer.valueOf(statID).byteValue()
				 
		};

		byte[] newFrame = new byte[8];
		
		System.arraycopy(frame, 0, newFrame, 0, 6);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createDCBRequestFrameForBaseStats(String pin){
		
		byte[] frame = new byte[]{
				 (byte) 0x95,
				 (byte) 0x09,
				 (byte) 0x00,
				 Integer.valueOf(pin).byteValue(),
				 (byte) (Integer.valueOf(pin)/256),
				 (byte) 0x00,
				 (byte) 0x00
		};
		
		byte[] newFrame = new byte[9];
		
		System.arraycopy(frame, 0, newFrame, 0, 7);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * Produces the same bytes as createDCBRequestFrameForMCU for the same arguments.
	 */
	public byte[] createDCBRequestFrameForNetStat(String pin, String statID){
		
		byte[] frame = new byte[]{
				 (byte) 0x98,
				 (byte) 0x08,
				 (byte) 0x00,
				 Integer.valueOf(pin).byteValue(),
				 (byte) (Integer.valueOf(pin)/256),
				 Integer.valueOf(statID).byteValue()
				 
		};

		byte[] newFrame = new byte[8];
		
		System.arraycopy(frame, 0, newFrame, 0, 6);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * The 0x0D length covers eleven bytes plus the checksum; awayValue is cut down to its low
	 * byte.
	 */
	public byte[] createGlobalAwayFrame(String pin, int awayValue){
		
		byte[] frame = new byte[]{
				 (byte) 0xA8,
				 (byte) 0x0D,
				 (byte) 0x00,
				 Integer.valueOf(pin).byteValue(),
				 (byte) (Integer.valueOf(pin)/256),
				 (byte) 0x01,
				 (byte) 0x00,
				 (byte) 0x05,
				 (byte) 0x00,
				 (byte) 0x01,
				 (byte) awayValue
		};
		
		byte[] newFrame = new byte[13];
		
		System.arraycopy(frame, 0, newFrame, 0, 11);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * The payload is a 16-bit location, low byte first, then a length byte and the data, and byte
	 * 1 is 11 plus length. Writing 2 bytes at location 24 gives a 13-byte frame with 0x18, 0x00,
	 * 0x02 at bytes 6 to 8. Lengths above 244 no longer fit in byte 1, and data must hold at least
	 * length bytes.
	 */
	public byte[] createWriteFrameForData(int length, String pin, int location, byte[] data){
		byte[] frame = new byte[9+length];
		frame[0] = (byte) 0xA3;
		frame[1] = (byte) (0x0B + length);
		frame[2] = (byte) 0x00;
		frame[3] = Integer.valueOf(pin).byteValue();
		frame[4] = (byte) (Integer.valueOf(pin)/256);
		frame[5] = (byte) 0x01;
		frame[6] = (byte) location;
		frame[7] = (byte) (location/256);
		frame[8] = (byte) length;
		for(int a = 0; a < length; a++){
			frame[9+a] = data[a];
		}
		byte[] newFrame = new byte[11+length];
		System.arraycopy(frame, 0, newFrame, 0, 9+length);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * Same layout as createDCBRequestFrameForBaseStats, except that byte 5 carries the stat id.
	 */
	public byte[] createHistoryRequest(String pin, String statID){
		
		byte[] frame = new byte[]{
				 (byte) 0x95,
				 (byte) 0x09,
				 (byte) 0x00,
				 Integer.valueOf(pin).byteValue(),
				 (byte) (Integer.valueOf(pin)/256),
				 Integer.valueOf(statID).byteValue(),
				 (byte) 0x00
		};
		
		byte[] newFrame = new byte[9];
		
		System.arraycopy(frame, 0, newFrame, 0, 7);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * Packs one write record per stat id: the id, the location low and high bytes, the length,
	 * then the data bytes. With extraData, each id gets a second record for extraLocation, and
	 * byte 5 counts every record. For example, count 2, length 1 and no extraData give a 16-byte
	 * frame, an 18-byte result and 18 in byte 1.
	 */
	public byte[] createMultiWriteFrameForMCBData(int count, int length, String pin, int location, byte[] data, int[] ids, byte[] extraData, int extraLocation, int extraLength){
		// the frame without its two trailing CRC bytes
		byte[] frame = new byte[6 + 
		                        ((length * count) + (4 * count)) +
		                        (extraData != null ? 4*count : 0) + 
		                        (extraData != null ? extraLength*count : 0)];
		
		frame[0] = (byte) 0xA8;
		// The leading 2 and the trailing 6 cover the header and the checksum, so this equals the
		// length of newFrame.
		frame[1] = (byte) (
				2 + ((length * count) + (4 * count)) +
				(extraData != null ? 4*count : 0) + 
				(extraData != null ? extraLength*count : 0) + 6
				
				);
		frame[2] = (byte) 0x00;
		frame[3] = Integer.valueOf(pin).byteValue();
		frame[4] = (byte) (Integer.valueOf(pin)/256);
		frame[5] = (byte) (count + (extraData != null ? count : 0));
		int index = 6;
	
		for(int x = 0; x < count; x++){
			
			frame[index] = (byte) ids[x];
			index++;
			
			frame[index] = (byte) location;
			index++;
			frame[index] = (byte) (location/256);
			index++;
			frame[index] = (byte) length;
		

			index++;
			// Every id receives data from index 0, so ids and data bytes are not paired by
			// position.
			for(int a = 0; a < length; a++){
				
				frame[index] = data[a];
				
			
				index++;
			}
			
			
			if(extraData != null){
				
				frame[index] = (byte) ids[x];
				index++;
				
				frame[index] = (byte) extraLocation;
				index++;
				frame[index] = (byte) (extraLocation/256);
				index++;
				frame[index] = (byte) extraLength;
			
		
				index++;
				
				for(int a = 0; a < extraLength; a++){
					
					frame[index] = extraData[a];
					
				
					index++;
				}
				
			}
		}
		
		
		byte[] newFrame = new byte[8 + 
		                        ((length * count) + (4 * count)) +
		                        (extraData != null ? 4*count : 0) + 
		                        (extraData != null ? extraLength*count : 0)];
		System.arraycopy(frame, 0, newFrame, 0, frame.length);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	/**
	 * Like createWriteFrameForData, but with a stat-id byte before the location, so byte 1 is 12
	 * plus length.
	 */
	public byte[] createWriteFrameForMCBData(int length, String pin, int location, byte[] data, String statID){
		byte[] frame = new byte[10 + length];
		frame[0] = (byte) 0xA8;
		frame[1] = (byte) (0x0C + length);
		frame[2] = (byte) 0x00;
		frame[3] = Integer.valueOf(pin).byteValue();
		frame[4] = (byte) (Integer.valueOf(pin)/256);
		frame[5] = (byte) 0x01;
		frame[6] = Integer.valueOf(statID).byteValue();
		frame[7] = (byte) location;
		frame[8] = (byte) (location/256);
		frame[9] = (byte) length;
		int index = 10;
		for(int a = 0; a < length; a++){
			
			frame[index] = data[a];
			
		
			index++;
		}
		byte[] newFrame = new byte[12+length];
		System.arraycopy(frame, 0, newFrame, 0, 10 + length);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	

}
