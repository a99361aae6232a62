package com.zenletro.engineroom.nuheat.dataobjects;

import com.zenletro.engineroom.nuheat.tools.HMUtils;

public class HMFrameFactory {

	public byte[] createDCBRequestFrameForWIFIStat(String _pin){
		
		byte[] frame = new byte[]{
				 (byte)Integer.valueOf(0x93).byteValue(),
				 (byte)Integer.valueOf(0x0B).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(_pin).byteValue(),
				 (byte)Integer.valueOf(Integer.valueOf(_pin)/256).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(0xFF).byteValue(),
				 (byte)Integer.valueOf(0xFF).byteValue()
		};
		
		byte[] newFrame = new byte[11];
		
		System.arraycopy(frame, 0, newFrame, 0, 9);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createDCBRequestFrameForMCU(String address, String slave){
		
		byte[] frame = new byte[]{
				 (byte)Integer.valueOf(0x98).byteValue(),
				 (byte)Integer.valueOf(0x08).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(address).byteValue(),
				 (byte)Integer.valueOf(Integer.valueOf(address)/256).byteValue(),
				 (byte)Integer.valueOf(slave).byteValue()
				 
		};

		byte[] newFrame = new byte[8];
		
		System.arraycopy(frame, 0, newFrame, 0, 6);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createDCBRequestFrameForBaseStats(String address){
		
		byte[] frame = new byte[]{
				 (byte)Integer.valueOf(0x95).byteValue(),
				 (byte)Integer.valueOf(0x09).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(address).byteValue(),
				 (byte)Integer.valueOf(Integer.valueOf(address)/256).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue()
		};
		
		byte[] newFrame = new byte[9];
		
		System.arraycopy(frame, 0, newFrame, 0, 7);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createDCBRequestFrameForNetStat(String address, String id){
		
		byte[] frame = new byte[]{
				 (byte)Integer.valueOf(0x98).byteValue(),
				 (byte)Integer.valueOf(0x08).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 Integer.valueOf(address).byteValue(),
				 Integer.valueOf(Integer.valueOf(address)/256).byteValue(),
				 Integer.valueOf(id).byteValue()
				 
		};

		byte[] newFrame = new byte[8];
		
		System.arraycopy(frame, 0, newFrame, 0, 6);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createGlobalAwayFrame(String address,int awayValue ){
		
		byte[] frame = new byte[]{
				 (byte)Integer.valueOf(0xA8).byteValue(),
				 (byte)Integer.valueOf(0x0D).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(address).byteValue(),
				 (byte)Integer.valueOf(Integer.valueOf(address)/256).byteValue(),
				 (byte)Integer.valueOf(0x01).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(0x05).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(0x01).byteValue(),
				 (byte)Integer.valueOf(awayValue).byteValue()
		};
		
		byte[] newFrame = new byte[13];
		
		System.arraycopy(frame, 0, newFrame, 0, 11);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createWriteFrameForData(int length, String address, int location, byte[] data){
		byte[] frame = new byte[9+length];
		frame[0] = (byte)Integer.valueOf(0xA3).byteValue();
		frame[1] = (byte)Integer.valueOf(0x0B + length).byteValue();
		frame[2] = (byte)Integer.valueOf(0x00).byteValue();
		frame[3] = (byte)Integer.valueOf(address).byteValue();
		frame[4] = (byte)Integer.valueOf(Integer.valueOf(address)/256).byteValue();
		frame[5] = (byte)Integer.valueOf(0x01).byteValue();
		frame[6] = (byte)Integer.valueOf(location).byteValue();
		frame[7] = (byte)Integer.valueOf(location/256).byteValue();
		frame[8] = (byte)Integer.valueOf(length).byteValue();
		for(int a = 0; a < length; a++){
			frame[9+a] = (byte)Integer.valueOf(data[a]).byteValue();
		}
		byte[] newFrame = new byte[11+length];
		System.arraycopy(frame, 0, newFrame, 0, 9+length);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createHistoryRequest(String address, String id){
		
		byte[] frame = new byte[]{
				 (byte)Integer.valueOf(0x95).byteValue(),
				 (byte)Integer.valueOf(0x09).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue(),
				 (byte)Integer.valueOf(address).byteValue(),
				 (byte)Integer.valueOf(Integer.valueOf(address)/256).byteValue(),
				 (byte)Integer.valueOf(id).byteValue(),
				 (byte)Integer.valueOf(0x00).byteValue()
		};
		
		byte[] newFrame = new byte[9];
		
		System.arraycopy(frame, 0, newFrame, 0, 7);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createMultiWriteFrameForMCBData(int number, int length, String id, int value, byte[] timeTemp, int[] array, byte[] switchTIme, int switchtimelocation, int switchlength){
		// the frame without its two trailing CRC bytes
		byte[] frame = new byte[6 + 
		                        ((length * number) + (4 * number)) +
		                        (switchTIme != null ? 4*number : 0) + 
		                        (switchTIme != null ? switchlength*number : 0)];
		
		frame[0] = (byte)Integer.valueOf(0xA8).byteValue();
		frame[1] = (byte)Integer.valueOf(
				2 + ((length * number) + (4 * number)) +
				(switchTIme != null ? 4*number : 0) + 
				(switchTIme != null ? switchlength*number : 0) + 6
				
				).byteValue();
		frame[2] = (byte)Integer.valueOf(0x00).byteValue();
		frame[3] = (byte)Integer.valueOf(id).byteValue();
		frame[4] = (byte)Integer.valueOf(Integer.valueOf(id)/256).byteValue();
		frame[5] = (byte)Integer.valueOf(number + (switchTIme != null ? number : 0)).byteValue();
		int index = 6;
	
		for(int x = 0; x < number; x++){
			
			frame[index] = (byte)Integer.valueOf(array[x]).byteValue();
			index++;
			
			frame[index] = (byte)Integer.valueOf(value).byteValue();
			index++;
			frame[index] = (byte)Integer.valueOf(value/256).byteValue();
			index++;
			frame[index] = (byte)Integer.valueOf(length).byteValue();
		

			index++;
			for(int a = 0; a < length; a++){
				
				frame[index] = (byte)Integer.valueOf(timeTemp[a]).byteValue();
				
			
				index++;
			}
			
			
			if(switchTIme != null){
				
				frame[index] = (byte)Integer.valueOf(array[x]).byteValue();
				index++;
				
				frame[index] = (byte)Integer.valueOf(switchtimelocation).byteValue();
				index++;
				frame[index] = (byte)Integer.valueOf(switchtimelocation/256).byteValue();
				index++;
				frame[index] = (byte)Integer.valueOf(switchlength).byteValue();
			
		
				index++;
				
				for(int a = 0; a < switchlength; a++){
					
					frame[index] = (byte)Integer.valueOf(switchTIme[a]).byteValue();
					
				
					index++;
				}
				
			}
		}
		
		
		byte[] newFrame = new byte[8 + 
		                        ((length * number) + (4 * number)) +
		                        (switchTIme != null ? 4*number : 0) + 
		                        (switchTIme != null ? switchlength*number : 0)];
		System.arraycopy(frame, 0, newFrame, 0, frame.length);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	
	public byte[] createWriteFrameForMCBData(int length, String id, int value, byte[] timeTemp, String name){
		byte[] frame = new byte[10 + length];
		frame[0] = (byte)Integer.valueOf(0xA8).byteValue();
		frame[1] = (byte)Integer.valueOf(0x0C + length).byteValue();
		frame[2] = (byte)Integer.valueOf(0x00).byteValue();
		frame[3] = (byte)Integer.valueOf(id).byteValue();
		frame[4] = (byte)Integer.valueOf(Integer.valueOf(id)/256).byteValue();
		frame[5] = (byte)Integer.valueOf(0x01).byteValue();
		frame[6] = (byte)Integer.valueOf(name).byteValue();
		frame[7] = (byte)Integer.valueOf(value).byteValue();
		frame[8] = (byte)Integer.valueOf(value/256).byteValue();
		frame[9] = (byte)Integer.valueOf(length).byteValue();
		int index = 10;
		for(int a = 0; a < length; a++){
			
			frame[index] = (byte)Integer.valueOf(timeTemp[a]).byteValue();
			
		
			index++;
		}
		byte[] newFrame = new byte[12+length];
		System.arraycopy(frame, 0, newFrame, 0, 10 + length);
		
		HMUtils.getCRCString(frame, newFrame);
		
		return newFrame;
	}
	

}
