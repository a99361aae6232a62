/*
 * Serializable record of a named holiday, with its start and end dates and an Integer-to-Integer
 * map kept under rooms.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class HMHoliday implements Serializable{

	public String name = "";
	public HashMap<Integer, Integer> rooms;
	public Date startDate, endDate;
	
}
