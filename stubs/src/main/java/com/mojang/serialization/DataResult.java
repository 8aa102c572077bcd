// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DataResult: a small working replacement, only the members the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The outcome of encoding or decoding: a value, an error, or an error with a partial value (what
 * could still be read, with bad parts dropped or defaulted).
 */
public final class DataResult<R> {

    private final Optional<R> value;
    /** Null on success; a supplier so that messages are only built when someone reads them. */
    private final Supplier<String> message;

    private DataResult(final Optional<R> value, final Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(final R value) {
        return new DataResult<>(Optional.of(value), null);
    }

    public static <R> DataResult<R> error(final Supplier<String> message) {
        return new DataResult<>(Optional.empty(), message);
    }

    /** An error that still carries what could be read. */
    public static <R> DataResult<R> error(final Supplier<String> message, final R partial) {
        return new DataResult<>(Optional.of(partial), message);
    }

    /** The value, only when there was no error. */
    public Optional<R> result() {
        return this.message == null ? this.value : Optional.empty();
    }

    /** Reports the error, if any, to {@code onError}, and gives the value or the partial value. */
    public Optional<R> resultOrPartial(final Consumer<String> onError) {
        if (this.message != null) {
            onError.accept(this.message.get());
        }
        return this.value;
    }

    /** The value; an error, even one with a partial value, throws. */
    public R getOrThrow() {
        if (this.message != null) {
            throw new IllegalStateException(this.message.get());
        }
        return this.value.get();
    }

    public boolean isSuccess() {
        return this.message == null;
    }

    /** Maps the value or the partial value; the error stays. */
    public <S> DataResult<S> map(final Function<? super R, ? extends S> function) {
        return new DataResult<>(this.value.map(function), this.message);
    }

    /** Goes on with the value or the partial value; the errors of both steps are kept. */
    public <S> DataResult<S> flatMap(final Function<? super R, ? extends DataResult<S>> function) {
        if (this.value.isEmpty()) {
            return error(this.message);
        }
        final DataResult<S> next = function.apply(this.value.get());
        if (this.message == null) {
            return next;
        }
        final Supplier<String> both = next.message == null ? this.message
                : () -> this.message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, both);
    }
}
