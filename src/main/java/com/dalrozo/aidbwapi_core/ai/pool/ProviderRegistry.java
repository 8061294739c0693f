/*
 * Wraps the provider map inside the ProviderManager config. The map is looked up again on every
 * call. Each add, update or remove saves the config right away.
 */
package com.dalrozo.aidbwapi_core.ai.pool;

import com.dalrozo.aidbwapi_core.config.ProviderEntry;
import com.dalrozo.aidbwapi_core.config.ProviderManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ProviderRegistry {
    private Map<String, ProviderEntry> getProviders() {
        return ProviderManager.getConfig().providers;
    }

    public ProviderEntry get(String name) {
        return getProviders().get(name);
    }

    /**
     * Map.put overwrites any provider already stored under this name with a new entry.
     */
    public void addOrUpdate(String name, String apiUrl, String apiKey) {
        getProviders().put(name, new ProviderEntry(apiUrl, apiKey));
        ProviderManager.save();
    }

    public void remove(String name) {
        getProviders().remove(name);
        ProviderManager.save();
    }

    /**
     * Read-only view of the live key set; later changes to the providers show through it.
     */
    public Set<String> getNames() {
        return Collections.unmodifiableSet(getProviders().keySet());
    }
}
