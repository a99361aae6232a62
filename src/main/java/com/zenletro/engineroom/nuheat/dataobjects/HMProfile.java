/*
 * Serializable named profile holding a map of Integer keys to Integer values.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class HMProfile implements Serializable {

	public HashMap<Integer, Integer> ints;
	public String profileName = "";
	
}
