/*
 * Holds a status code, message and result string and converts them to and from a flat JSON object
 * with keys statusCode, statusMessage and result. Instances are either built directly, as Channel
 * does for communication failures, or parsed from a JSON string. The static helpers parse a whole
 * string to pull out a single field.
 */
package org.ixvanix.sdb;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CommandResponse {

    private static final String STATUS_CODE = "statusCode";

    private static final String STATUS_MESSAGE = "statusMessage";

    private static final String RESULT = "result";

    private int statusCode;
    private String statusMessage;
    private String result;

	/**
	 * Defaults to FAILURE with an empty message and result.
	 */
	public CommandResponse() {
		this(StatusCode.FAILURE, "", "");
	}
    
	public CommandResponse(String jsonString) throws ParseException {
		parse(jsonString);
	}
	
	public CommandResponse(int statusCode, String statusMessage, String result) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.result = result;
	}
	
	public String makeJson() {
		JSONObject rootObject = new JSONObject();
		rootObject.put(STATUS_CODE, statusCode);
		rootObject.put(STATUS_MESSAGE, statusMessage);
		rootObject.put(RESULT, result);

		return rootObject.toJSONString();
	}
	
	/**
	 * json-simple parses integers as Long, hence the cast before intValue. A missing statusCode
	 * throws NullPointerException, and a non-object root throws ClassCastException.
	 */
	public void parse(String jsonString) throws ParseException {
		JSONParser parser = new JSONParser();
		JSONObject obj = (JSONObject)parser.parse(jsonString);
		
        statusCode = ((Long)obj.get(STATUS_CODE)).intValue();
        statusMessage = (String)obj.get(STATUS_MESSAGE);
        result = (String)obj.get(RESULT);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public String getResult() {
		return result;
	}
	
	public static int getStatusCode(String jsonString) throws ParseException {
		JSONParser parser = new JSONParser();
		JSONObject obj = (JSONObject)parser.parse(jsonString);
        return ((Long)obj.get(STATUS_CODE)).intValue();
	}
	
	public static String getStatusMessage(String jsonString) throws ParseException {
		JSONParser parser = new JSONParser();
		JSONObject obj = (JSONObject)parser.parse(jsonString);
		return (String)obj.get(STATUS_MESSAGE);
	}
	
	public static String getResult(String jsonString) throws ParseException {
		JSONParser parser = new JSONParser();
		JSONObject obj = (JSONObject)parser.parse(jsonString);
		return (String)obj.get(RESULT);
	}
}
