// Stand-in for DataFixerUpper's Codec: encodes and decodes values through any DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public interface Codec<A> {
    Codec<Long> LONG = number(Number::longValue);
    Codec<Integer> INT = number(Number::intValue);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A bad element is dropped; the result is then an error carrying the decoded ones. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    items.accept(item -> {
                        var decoded = element.decode(ops, item);
                        decoded.result().ifPresentOrElse(pair -> values.add(pair.getFirst()), () -> errors.add(decoded.error().orElseThrow()));
                    });
                    // In this stub the remainder is always ops.empty() and the list is a mutable
                    // ArrayList; DataFixerUpper's list codec returns the failed elements as the
                    // remainder and an immutable list.
                    var pair = Pair.of(values, ops.empty());
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                ListBuilder<T> builder = ops.listBuilder();
                input.forEach(value -> builder.add(element.encodeStart(ops, value)));
                return builder.build(prefix);
            }
        };
    }

    default Codec<A> promotePartial(Consumer<String> onError) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).promotePartial(onError);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return codec.encode(input, ops, prefix).promotePartial(onError);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).map(pair -> Pair.of(to.apply(pair.getFirst()), pair.getSecond()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return codec.encode(from.apply(input), ops, prefix);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> map) {
                return codec.encodeStart(ops, input).map(value -> {
                    map.put(name, value);
                    return map;
                });
            }
        };
    }

    /** The type is written under typeKey beside the fields of that type's own map codec. */
    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        MapCodec<A> typeField = fieldOf(typeKey);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                return typeField.decode(ops, input).flatMap(key -> {
                    MapCodec<? extends E> valueCodec = codec.apply(key);
                    return valueCodec == null ? DataResult.error(() -> "No map codec for " + key) : valueCodec.decode(ops, input).map(value -> value);
                });
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> map) {
                A key = type.apply(input);
                MapCodec<E> valueCodec = (MapCodec<E>) codec.apply(key);
                if (valueCodec == null) return DataResult.error(() -> "No map codec for " + key);
                return typeField.encode(key, ops, map).flatMap(withType -> valueCodec.encode(input, ops, withType));
            }
        };
    }

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(number -> Pair.of(convert.apply(number), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(ops.createNumeric(input));
            }
        };
    }
}
