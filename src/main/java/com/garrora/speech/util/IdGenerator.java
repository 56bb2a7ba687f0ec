package com.garrora.speech.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new unique request id on each call.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
