/*
 * Serializable holder that maps integer keys to HMProfile objects, starting with an empty map.
 */
package com.zenletro.engineroom.nuheat.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class HMProfileCollection implements Serializable {

	public HashMap<Integer, HMProfile> map;
	
	public HMProfileCollection(){
		
		map = new HashMap<Integer, HMProfile>();
		
	}
	
}
