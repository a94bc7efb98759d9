// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from fields, each a map codec with its getter.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        /**
         * This stub offers only one- and two-field groups; DataFixerUpper offers group for up to
         * sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public MapCodec<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    return f1.field.decode(ops, input).map(constructor);
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> map) {
                    return f1.field.encode(f1.getter.apply(input), ops, map);
                }
            };
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    // If the first field fails with no value, the second field is never decoded,
                    // so only the first field's error is reported; DataFixerUpper's record codec
                    // decodes every field and joins their errors.
                    return f1.field.decode(ops, input).flatMap(first -> f2.field.decode(ops, input).map(second -> constructor.apply(first, second)));
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> map) {
                    return f1.field.encode(f1.getter.apply(input), ops, map).flatMap(withFirst -> f2.field.encode(f2.getter.apply(input), ops, withFirst));
                }
            };
        }
    }
}
