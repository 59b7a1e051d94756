/*
 * Builds and reads the JSON form of a command request: a root object with a target string and a
 * nested command object. That object holds currentDirectory, name, a parameter array, an extraOpts
 * array and a type that defaults to "standard". Callers fill the fields through the setters and
 * add methods, then makeJson serialises them; parseJson does the reverse and replaces the contents
 * of both lists. jsonCommand is stored and returned but takes part in neither conversion.
 */
package org.ixvanix.sdb;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CommandRequest {

    private static final String TARGET = "target";

    private static final String COMMAND = "command";
    private static final String NAME = "name";
    private static final String PARAMETER = "parameter";
    private static final String EXTRAOPTS = "extraOpts";
    private static final String TYPE = "type";
    private static final String STANDARD = "standard";

    private static final String CURRENT_DIRECTORY = "currentDirectory";

    private String currentDirectory = "";
    private String jsonCommand = "";
    private String target = "";
    private String commandType = STANDARD;
    private String command = "";
    /**
     * The getters return these lists live, so changes made by a caller show up in the next
     * makeJson.
     */
    private List<String> parameters;
    private List<String> extraOptions;

    public CommandRequest() {
        parameters = new ArrayList<String>();
        extraOptions = new ArrayList<String>();
    }

	public String makeJson() {
		JSONObject rootObject = new JSONObject();
		rootObject.put(TARGET, target);

		JSONObject commandObject = new JSONObject();
		commandObject.put(CURRENT_DIRECTORY, currentDirectory);
		commandObject.put(NAME, command);
		
		JSONArray listParameters = new JSONArray();
		for (int i=0; i<parameters.size(); i++)
			listParameters.add(parameters.get(i));
		commandObject.put(PARAMETER, listParameters);

		JSONArray listExtraOptions = new JSONArray();
		for (int i=0; i<extraOptions.size(); i++)
			listExtraOptions.add(extraOptions.get(i));
		commandObject.put(EXTRAOPTS, listExtraOptions);
		
		commandObject.put(TYPE, commandType);

		rootObject.put(COMMAND, commandObject);
		
		return rootObject.toJSONString();
	}
	
	/**
	 * Expects the command object and both arrays to be present; a missing one makes the cast chain
	 * or loop throw NullPointerException, while missing strings just become null. Array elements
	 * are cast to String, so a non-string entry throws ClassCastException.
	 */
	public void parseJson(JSONObject jsonRoot) {
		
		target = (String)jsonRoot.get(TARGET);

		JSONObject commandObject = (JSONObject)jsonRoot.get(COMMAND);
		command = (String)commandObject.get(NAME);
		currentDirectory = (String)commandObject.get(CURRENT_DIRECTORY);
				
		parameters.clear();
		JSONArray list = (JSONArray)commandObject.get(PARAMETER);
		for (String key : (Iterable<String>)list){
			parameters.add(key);
		}

		extraOptions.clear();
		list = (JSONArray)commandObject.get(EXTRAOPTS);
		for (String key : (Iterable<String>)list){
			extraOptions.add(key);
		}
		
		commandType = (String)commandObject.get(TYPE);
	}
	
	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public String getJsonCommand() {
		return jsonCommand;
	}

	public String getTarget() {
		return target;
	}

	public String getCommand() {
		return command;
	}
	
	public String getCommandType() {
		return commandType;
	}
	
	public List<String> getExtraOptions() {
		return extraOptions;
	}
	
	public List<String> getParameters() {
		return parameters;
	}
	
	public void setCurrentDirectory(String currentDirectory) {
		this.currentDirectory = currentDirectory;
	}
	
	public void setJsonCommand(String jsonCommand) {
		this.jsonCommand = jsonCommand;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	
	public void addParameter(String parameter) {
		parameters.add(parameter);
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless index is below the current parameter count.
	 */
	public void replaceParameter(int index, String newParameter) {
		parameters.set(index, newParameter);
	}
	
	public void addExtraOption(String extraOption) {
		extraOptions.add(extraOption);
	}
}
