/*
 * Integer codes for the statusCode field of CommandResponse JSON; Channel uses FAILURE when
 * reporting communication errors. Values 0 to 8 form one group and 201 to 206 another, and 255 is
 * the highest value defined.
 */
package org.ixvanix.sdb;

public class StatusCode {

	public final static int SUCCESS = 0;
	public final static int FAILURE = 1;
	public final static int UNRECOGNIZED_COMMAND = 2;
	public final static int UNRECOGNIZED_TARGET = 3;
	public final static int INVALID_THE_NUMBER_OF_ARGUMUENTS = 4;
	public final static int UNRECOGNIZED_PARAMETERS = 5;
	public final static int UNAUTHORIZED_PERMISSION = 6;
	public final static int UNRECOGNIZED_DAEMON = 7;
	public final static int UNSUPPORTED_COMMAND = 8;
	
	public final static int PUSHING = 201;
	public final static int WORKING_NEXT = 202;
	public final static int DISCONNECT = 203;
	public final static int PULLING = 204;
	public final static int PUSHING_ERR = 205;
	public final static int PULLING_ERR = 206;
		
	public final static int STATUS_CODE_END = 255;	
}
