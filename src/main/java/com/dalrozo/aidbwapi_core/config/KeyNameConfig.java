/*
 * Gson-mapped root of the key-name JSON: named endpoint entries plus models referring to them.
 */
package com.dalrozo.aidbwapi_core.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyNameConfig {
    public Map<String, KeyNameEntry> keyNames = new HashMap<>();
    public List<ModelEntry> models = new ArrayList<>();
}
