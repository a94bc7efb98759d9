// Stand-in for DataFixerUpper's ListBuilder: collects encoded elements; an added error fails the build.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A final class here, whereas DataFixerUpper's ListBuilder is an interface.
 */
public final class ListBuilder<T> {
    private final DynamicOps<T> ops;
    private DataResult<List<T>> elements = DataResult.success(new ArrayList<>());

    public ListBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public ListBuilder<T> add(DataResult<T> value) {
        elements = elements.flatMap(list -> value.map(element -> {
            list.add(element);
            return list;
        }));
        return this;
    }

    public DataResult<T> build(T prefix) {
        return elements.flatMap(list -> ops.mergeToList(prefix, list));
    }
}
