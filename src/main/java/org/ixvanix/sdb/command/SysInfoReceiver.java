package org.ixvanix.sdb.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.ixvanix.sdb.command.receiver.LineReceiver;

@SuppressWarnings("nls")
class SysInfoReceiver extends LineReceiver {
    private static final String KEY_MODEL_NAME = "model_name";
    private static final String KEY_PLATFORM_NAME = "platform_name";
    private static final String KEY_PLATFORM_VERSION = "platform_version";
    private static final String KEY_PROFILE_NAME = "profile_name";

    private HashMap<String, String> map = new HashMap<String, String>();
    private final List<String> output = new ArrayList<String>();

    /**
     * The batches are collected, as the output may arrive in several; once five lines have come,
     * the four keys are set from lines 1 to 4 of the whole output. Line 0 is ignored.
     */
    @Override
    public void processNewLines(String[] lines) {
        output.addAll(Arrays.asList(lines));
        if (output.size() < 5) {
            return;
        }
        map.put(KEY_MODEL_NAME, output.get(1));
        map.put(KEY_PLATFORM_NAME, output.get(2));
        map.put(KEY_PLATFORM_VERSION, output.get(3));
        map.put(KEY_PROFILE_NAME, output.get(4));
    }

    /**
     * The live map is returned, so later batches change what the caller already holds.
     */
    HashMap<String, String> getSysInfo() {
        return map;
    }
}
