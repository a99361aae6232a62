/*
 * Serializable holder that maps integer keys to HMHoliday records, starting with an empty map.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class HMHolidayCollection implements Serializable{

	public HashMap<Integer, HMHoliday> map;
	
	public HMHolidayCollection(){
		
		map = new HashMap<Integer, HMHoliday>();
		
	}
	
}
