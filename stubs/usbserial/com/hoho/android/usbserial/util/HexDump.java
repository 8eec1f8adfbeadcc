/*
 * A small replacement for the USB-serial library's HexDump (com.hoho.android.usbserial.util),
 * which no registry here serves. It is compiled with the main code and holds only what the app
 * uses.
 */
package com.hoho.android.usbserial.util;

public class HexDump {

	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Two upper-case hex digits, so (byte) 0xAA gives "AA" and (byte) 0x05 gives "05".
	 */
	public static String toHexString(byte b) {
		char[] buf = new char[2];
		buf[0] = HEX_DIGITS[(b >> 4) & 0x0F];
		buf[1] = HEX_DIGITS[b & 0x0F];
		return new String(buf);
	}
}
