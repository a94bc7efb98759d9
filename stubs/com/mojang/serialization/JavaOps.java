// Stand-in for DataFixerUpper's JavaOps: data as plain Java maps, lists, numbers and strings; the level save uses it.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@SuppressWarnings("unchecked")
public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();
    private static final Object EMPTY = Map.of();

    @Override
    public Object empty() {
        return EMPTY;
    }

    @Override
    public Object createNumeric(Number value) {
        return value;
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        return input instanceof Number number ? DataResult.success(number) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public DataResult<String> getStringValue(Object input) {
        return input instanceof String string ? DataResult.success(string) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Object createList(List<Object> values) {
        return List.copyOf(values);
    }

    @Override
    public DataResult<Consumer<Consumer<Object>>> getList(Object input) {
        return input instanceof List<?> list ? DataResult.success(list::forEach) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Object createMap(Map<String, Object> values) {
        return new LinkedHashMap<>(values);
    }

    @Override
    public DataResult<Map<String, Object>> getMap(Object input) {
        return input instanceof Map<?, ?> map ? DataResult.success((Map<String, Object>) map) : DataResult.error(() -> "Not a map: " + input);
    }

    private JavaOps() {
    }
}
