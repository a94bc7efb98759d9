// Stand-in for DataFixerUpper's DynamicOps: how a codec reads and writes one data format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(List<T> values);

    DataResult<Consumer<Consumer<T>>> getList(T input);

    /**
     * Keys are plain strings in this stub, whereas DataFixerUpper's DynamicOps keys maps by format
     * values of type T and reads them back as a MapLike.
     */
    T createMap(Map<String, T> values);

    DataResult<Map<String, T>> getMap(T input);

    default ListBuilder<T> listBuilder() {
        return new ListBuilder<>(this);
    }

    default DataResult<T> mergeToList(T prefix, List<T> values) {
        if (prefix.equals(empty())) return DataResult.success(createList(values));
        return getList(prefix).map(old -> {
            List<T> merged = new ArrayList<>();
            old.accept(merged::add);
            merged.addAll(values);
            return createList(merged);
        });
    }

    default DataResult<T> mergeToMap(T prefix, Map<String, T> values) {
        if (prefix.equals(empty())) return DataResult.success(createMap(values));
        return getMap(prefix).map(old -> {
            Map<String, T> merged = new LinkedHashMap<>(old);
            merged.putAll(values);
            return createMap(merged);
        });
    }
}
