/*
 * Gson-mapped root of the provider JSON: named providers and the models that use them.
 */
package com.dalrozo.aidbwapi_core.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderConfig {
    public Map<String, ProviderEntry> providers = new HashMap<>();
    public List<ModelEntry> models = new ArrayList<>();
}
