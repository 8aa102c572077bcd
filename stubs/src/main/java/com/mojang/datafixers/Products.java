// Stand-in for Mojang's DataFixerUpper com.mojang.datafixers.Products: a small working replacement, only the members the mod calls.
package com.mojang.datafixers;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The groups of record fields that {@code RecordCodecBuilder.Instance.group} gives; {@code apply}
 * with the record's constructor turns a group into the record's codec. F only names where the
 * group came from ({@code RecordCodecBuilder.Mu}), and apply's instance only fixes the record type.
 */
public final class Products {

    private Products() {
    }

    /** A function of 3 arguments. */
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    /** A function of 4 arguments. */
    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    /** A function of 5 arguments. */
    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    /** A function of 6 arguments. */
    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    /** A function of 7 arguments. */
    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    /** A function of 8 arguments. */
    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    /** A function of 9 arguments. */
    public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9);
    }

    /** A function of 10 arguments. */
    public interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10);
    }

    /** A function of 11 arguments. */
    public interface Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11);
    }

    /** A function of 12 arguments. */
    public interface Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12);
    }

    /** A function of 13 arguments. */
    public interface Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13);
    }

    /** A function of 14 arguments. */
    public interface Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13, T14 t14);
    }

    /** The fields of a group, and how they become one record codec. */
    abstract static class Group {

        private final List<RecordCodecBuilder<?, ?>> fields;

        Group(final List<RecordCodecBuilder<?, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Decoding reads every field, then makes the record from the values in order; when a
         * field has only a partial value, the record is a partial value too, and when one has
         * none, there is no record. Encoding writes every field.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        <O> RecordCodecBuilder<O, O> build(final Function<Object[], O> make) {
            final List<RecordCodecBuilder<O, Object>> fields = (List) this.fields;
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(final DynamicOps<T> ops, final Map<String, T> input) {
                    final List<String> errors = new ArrayList<>();
                    final Object[] values = new Object[fields.size()];
                    boolean complete = true;
                    for (int i = 0; i < values.length; i++) {
                        final Optional<Object> value = fields.get(i).codec().decode(ops, input).resultOrPartial(errors::add);
                        complete &= value.isPresent();
                        values[i] = value.orElse(null);
                    }
                    if (!complete) {
                        return DataResult.error(() -> String.join("; ", errors));
                    }
                    final O record = make.apply(values);
                    return errors.isEmpty() ? DataResult.success(record) : DataResult.error(() -> String.join("; ", errors), record);
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(final O input, final DynamicOps<T> ops, final Map<String, T> output) {
                    final List<String> errors = new ArrayList<>();
                    for (final RecordCodecBuilder<O, Object> field : fields) {
                        field.codec().encode(field.getter().apply(input), ops, output).resultOrPartial(errors::add);
                    }
                    return errors.isEmpty() ? DataResult.success(output) : DataResult.error(() -> String.join("; ", errors), output);
                }
            });
        }
    }

    /** A group of one field. */
    public static final class P1<F, T1> extends Group {

        public P1(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        /**
         * The instance argument is ignored here and in every larger group below, so the record
         * codec comes from the field list alone. In DataFixerUpper, apply passes the function and
         * the fields to the given applicative instance, and that instance does the combining.
         */
        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance, final Function<T1, O> function) {
            return build(values -> function.apply((T1) values[0]));
        }
    }

    /** A group of 2 fields. */
    public static final class P2<F, T1, T2> extends Group {

        public P2(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance, final BiFunction<T1, T2, O> function) {
            return build(values -> function.apply((T1) values[0], (T2) values[1]));
        }
    }

    /** A group of 3 fields. */
    public static final class P3<F, T1, T2, T3> extends Group {

        public P3(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance, final Function3<T1, T2, T3, O> function) {
            return build(values -> function.apply((T1) values[0], (T2) values[1], (T3) values[2]));
        }
    }

    /** A group of 4 fields. */
    public static final class P4<F, T1, T2, T3, T4> extends Group {

        public P4(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function4<T1, T2, T3, T4, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3]));
        }
    }

    /** A group of 5 fields. */
    public static final class P5<F, T1, T2, T3, T4, T5> extends Group {

        public P5(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function5<T1, T2, T3, T4, T5, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4]));
        }
    }

    /** A group of 6 fields. */
    public static final class P6<F, T1, T2, T3, T4, T5, T6> extends Group {

        public P6(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5]));
        }
    }

    /** A group of 7 fields. */
    public static final class P7<F, T1, T2, T3, T4, T5, T6, T7> extends Group {

        public P7(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function7<T1, T2, T3, T4, T5, T6, T7, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6]));
        }
    }

    /** A group of 8 fields. */
    public static final class P8<F, T1, T2, T3, T4, T5, T6, T7, T8> extends Group {

        public P8(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7]));
        }
    }

    /** A group of 9 fields. */
    public static final class P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> extends Group {

        public P9(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8]));
        }
    }

    /** A group of 10 fields. */
    public static final class P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> extends Group {

        public P10(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8], (T10) values[9]));
        }
    }

    /** A group of 11 fields. */
    public static final class P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> extends Group {

        public P11(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8], (T10) values[9],
                    (T11) values[10]));
        }
    }

    /** A group of 12 fields. */
    public static final class P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> extends Group {

        public P12(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8], (T10) values[9],
                    (T11) values[10], (T12) values[11]));
        }
    }

    /** A group of 13 fields. */
    public static final class P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> extends Group {

        public P13(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8], (T10) values[9],
                    (T11) values[10], (T12) values[11], (T13) values[12]));
        }
    }

    /** A group of 14 fields. */
    public static final class P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> extends Group {

        public P14(final List<RecordCodecBuilder<?, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(final RecordCodecBuilder.Instance<O> instance,
                final Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, O> function) {
            return build(values -> function.apply(
                    (T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4],
                    (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8], (T10) values[9],
                    (T11) values[10], (T12) values[11], (T13) values[12], (T14) values[13]));
        }
    }
}
