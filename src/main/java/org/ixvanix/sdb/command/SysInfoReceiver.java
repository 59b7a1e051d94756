package org.ixvanix.sdb.command;

import java.util.HashMap;

import org.ixvanix.sdb.command.receiver.LineReceiver;

@SuppressWarnings("nls")
class SysInfoReceiver extends LineReceiver {
    private static final String KEY_MODEL_NAME = "model_name";
    private static final String KEY_PLATFORM_NAME = "platform_name";
    private static final String KEY_PLATFORM_VERSION = "platform_version";
    private static final String KEY_PROFILE_NAME = "profile_name";

    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Each flushed batch overwrites the four keys using fixed positions 1 to 4; index 0 is
     * ignored. A batch with fewer than five lines throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void processNewLines(String[] lines) {
        map.put(KEY_MODEL_NAME, lines[1]);
        map.put(KEY_PLATFORM_NAME, lines[2]);
        map.put(KEY_PLATFORM_VERSION, lines[3]);
        map.put(KEY_PROFILE_NAME, lines[4]);
    }

    /**
     * The live map is returned, so later batches change what the caller already holds.
     */
    HashMap<String, String> getSysInfo() {
        return map;
    }
}
