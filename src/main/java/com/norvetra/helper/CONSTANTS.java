package com.norvetra.helper;

public class CONSTANTS {

	/**
	 * Message codes used to stop, update or start the strobe.
	 */
	public interface  STROBE{
		public int STOP  = 1;
		public int UPDATE  = 2;
		public int START  = 3;
	}
	// Broadcast action for flash status updates.
	public static final String BROADCAST_FLASH_STATUS = "com.flashapp.flash.broadcast.receiver";

}
