/*
 * Builds a codec that stores a map as a list of two-element [key, value] lists, so keys need not
 * be strings. MapEntryCodec handles one pair, and tupleOf wraps it in a list and folds the decoded
 * entries into a map from the given constructor.
 */
package tv.melsatra.volumetrics.utils;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class CodecUtils
{
    public static <TKey, TValue, TMap extends Map<TKey, TValue>> Codec<TMap> tupleOf(final Codec<TKey> keyCodec,
                                                                                     final Codec<TValue> valueCodec,
                                                                                     final Supplier<TMap> mapConstructor,
                                                                                     final Consumer<String> error
    )
    {
        return new MapEntryCodec<>(keyCodec, valueCodec)
                .listOf()
                .promotePartial(error)
                .xmap(entries ->
                {
                    final TMap map = mapConstructor.get();
                    // Entries are put in list order, so a duplicate key keeps its last value.
                    for (Map.Entry<TKey, TValue> entry : entries)
                        map.put(entry.getKey(), entry.getValue());
                    return map;
                }, input -> input.entrySet().stream().toList());
    }

    public static class MapEntryCodec<TKey, TValue> implements Codec<Map.Entry<TKey, TValue>>
    {

        private final Codec<TKey> keyCodec;
        private final Codec<TValue> valueCodec;

        public MapEntryCodec(final Codec<TKey> keyCodec, final Codec<TValue> valueCodec)
        {
            this.keyCodec = keyCodec;
            this.valueCodec = valueCodec;
        }

        @Override
        public <T> DataResult<Pair<Map.Entry<TKey, TValue>, T>> decode(final DynamicOps<T> ops, final T input)
        {
            final Optional<Consumer<Consumer<T>>> inputList = ops.getList(input).result();
            // Input that is not a list, such as a map or a number, fails here.
            if (inputList.isEmpty()) return DataResult.error(() -> "Input is not a list");

            final List<T> entries = new ArrayList<>();
            inputList.get().accept(entries::add);
            // Index 0 is the key and index 1 the value; any other length is rejected.
            if (entries.size() != 2) return DataResult.error(() -> "Input not a list of 2 elements");

            final DataResult<Pair<TKey, T>> decode = keyCodec.decode(ops, entries.getFirst());
            // The value is decoded only if the key succeeded, and the returned remainder comes
            // from the value decode.
            return decode.flatMap(key ->
                    valueCodec.decode(ops, entries.get(1)).map(p -> Pair.of(Map.entry(key.getFirst(), p.getFirst()), p.getSecond())));
        }

        @Override
        public <T> DataResult<T> encode(final Map.Entry<TKey, TValue> input, final DynamicOps<T> ops, final T prefix)
        {
            // Key then value, the same order decode reads them.
            final ListBuilder<T> listBuilder = ops.listBuilder();
            listBuilder.add(keyCodec.encodeStart(ops, input.getKey()));
            listBuilder.add(valueCodec.encodeStart(ops, input.getValue()));
            return listBuilder.build(prefix);
        }
    }
}
