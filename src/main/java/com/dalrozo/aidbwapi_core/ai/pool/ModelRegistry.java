/*
 * Works on the model list inside the KeyNameManager config and keeps it in ascending priority
 * order when a model is added. Every change is followed by a save.
 */
package com.dalrozo.aidbwapi_core.ai.pool;

import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import com.dalrozo.aidbwapi_core.config.ModelEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class ModelRegistry {
    private List<ModelEntry> getModels() {
        return KeyNameManager.getConfig().models;
    }

    public void syncSort() {
        // List.sort is stable, so models with equal priority keep their current order; for
        // example, priorities 3, 1, 3 become 1, 3, 3.
        getModels().sort(Comparator.comparingInt(m -> m.priority));
        KeyNameManager.save();
    }

    public List<ModelEntry> getAllSorted() {
        // Does no sorting itself and relies on earlier syncSort calls; returns a read-only view of
        // the live list.
        return Collections.unmodifiableList(getModels());
    }

    /**
     * キーネームに紐づく特定のモデルを取得
     */
    public Optional<ModelEntry> get(String keyName, String modelName) {
        // Both names must match exactly; the result is empty when no model matches.
        return getModels().stream()
                .filter(m -> m.keyName.equals(keyName) && m.modelName.equals(modelName))
                .findFirst();
    }

    public void add(ModelEntry entry) {
        getModels().add(entry);
        syncSort();
    }

    public void remove(String keyName, String modelName) {
        // Removes every matching entry, not just the first; removal cannot break the order, so no
        // re-sort is needed.
        getModels().removeIf(m -> m.keyName.equals(keyName) && m.modelName.equals(modelName));
        KeyNameManager.save();
    }
}
