/*
 * Checks the JSON shapes of CommandRequest and CommandResponse by parsing makeJson output with
 * json-simple and by feeding JSON back in. A request keeps target at the top level and nests the
 * command fields under "command".
 */
package org.ixvanix.sdb;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class JsonTest {

	@Test
	public void commandRequestBothWays() throws Exception {
		CommandRequest request = new CommandRequest();
		request.setTarget("device-1");
		request.setCommand("push");
		request.setCurrentDirectory("/home/user");
		request.addParameter("a.txt");
		request.addParameter("/tmp/a.txt");
		// Extra options are written as the "extraOpts" array, apart from "parameter".
		request.addExtraOption("-x");

		JSONObject root = (JSONObject) new JSONParser().parse(request.makeJson());
		assertEquals("device-1", root.get("target"));
		JSONObject command = (JSONObject) root.get("command");
		assertEquals("push", command.get("name"));
		assertEquals("/home/user", command.get("currentDirectory"));
		assertEquals(Arrays.asList("a.txt", "/tmp/a.txt"), command.get("parameter"));
		assertEquals(Arrays.asList("-x"), command.get("extraOpts"));
		// The type was never set, so "standard" is the default.
		assertEquals("standard", command.get("type"));

		CommandRequest parsed = new CommandRequest();
		// parseJson must replace the parameters already present: "replaced" is absent after
		// parsing.
		parsed.addParameter("replaced");
		parsed.parseJson(root);
		assertEquals("device-1", parsed.getTarget());
		assertEquals("push", parsed.getCommand());
		assertEquals("/home/user", parsed.getCurrentDirectory());
		assertEquals(Arrays.asList("a.txt", "/tmp/a.txt"), parsed.getParameters());
		assertEquals(Arrays.asList("-x"), parsed.getExtraOptions());
		assertEquals("standard", parsed.getCommandType());
	}

	@Test
	public void commandResponseBothWays() throws Exception {
		JSONObject root = (JSONObject) new JSONParser().parse(
				new CommandResponse(StatusCode.PULLING_ERR, "Pulling error", "no such file").makeJson());
		// json-simple parses integers as Long, hence 206L for PULLING_ERR.
		assertEquals(206L, root.get("statusCode"));
		assertEquals("Pulling error", root.get("statusMessage"));
		assertEquals("no such file", root.get("result"));

		// 202 maps to WORKING_NEXT, and the JSON escape \n decodes to a real newline in the
		// result.
		CommandResponse parsed = new CommandResponse("{\"statusCode\":202,\"statusMessage\":\"Working\",\"result\":\"line\\n\"}");
		assertEquals(StatusCode.WORKING_NEXT, parsed.getStatusCode());
		assertEquals("Working", parsed.getStatusMessage());
		assertEquals("line\n", parsed.getResult());
	}
}
