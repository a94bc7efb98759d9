// Stand-in for DataFixerUpper's DataResult: a value, or an error that may still carry a partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class DataResult<R> {
    private final Optional<R> value;
    private final @Nullable Supplier<String> error;

    private DataResult(Optional<R> value, @Nullable Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(Optional.of(partial), message);
    }

    /** Empty on error, even when a partial value is carried. */
    public Optional<R> result() {
        return error == null ? value : Optional.empty();
    }

    public Optional<String> error() {
        return Optional.ofNullable(error).map(Supplier::get);
    }

    /** The value or the partial one, reporting the error if there is one. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(onError);
        return value;
    }

    /** An error that carries a partial value is reported and becomes a success. */
    public DataResult<R> promotePartial(Consumer<String> onError) {
        if (error == null || value.isEmpty()) return this;
        onError.accept(error.get());
        return success(value.get());
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(value.map(function), error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (value.isEmpty()) return new DataResult<>(Optional.empty(), error);
        DataResult<T> next = function.apply(value.get());
        if (error == null) return next;
        Supplier<String> first = error;
        return new DataResult<>(next.value, next.error == null ? first : () -> first.get() + "; " + next.error.get());
    }
}
