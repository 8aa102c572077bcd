// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization: only the members the mod calls.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Components as data, in the game's JSON shape: a plain string for unstyled literal text, else an
 * object with {@code text} or {@code translate}/{@code fallback}/{@code with}, the colour and
 * format flags, and {@code extra} for siblings. Click and hover events and fonts are not kept.
 */
public final class ComponentSerialization {

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final Component input, final DynamicOps<T> ops, final T prefix) {
            // Unlike the library's map codecs, which merge their fields into the prefix they are
            // handed, this stub ignores the prefix and returns the encoded text on its own.
            return DataResult.success(write(input, ops));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(final DynamicOps<T> ops, final T input) {
            return read(ops, input).map(component -> Pair.of(component, input));
        }
    };

    private ComponentSerialization() {
    }

    private static <T> T write(final Component component, final DynamicOps<T> ops) {
        final MutableComponent.Contents contents = ((MutableComponent) component).getContents();
        final Style style = component.getStyle();
        if (contents instanceof MutableComponent.Literal literal && style.isEmpty() && component.getSiblings().isEmpty()) {
            return ops.createString(literal.text());
        }
        final Map<String, T> map = new LinkedHashMap<>();
        if (contents instanceof MutableComponent.Literal literal) {
            map.put("text", ops.createString(literal.text()));
        } else if (contents instanceof MutableComponent.Translatable translatable) {
            map.put("translate", ops.createString(translatable.key()));
            if (translatable.fallback() != null) {
                map.put("fallback", ops.createString(translatable.fallback()));
            }
            if (translatable.args().length > 0) {
                final List<T> args = new ArrayList<>();
                for (final Object arg : translatable.args()) {
                    args.add(arg instanceof Component nested ? write(nested, ops)
                            : arg instanceof Number number ? ops.createNumeric(number)
                            : arg instanceof Boolean bool ? ops.createBoolean(bool)
                            : ops.createString(String.valueOf(arg)));
                }
                map.put("with", ops.createList(args.stream()));
            }
        }
        if (style.color() != null) {
            map.put("color", ops.createString(style.color().serialize()));
        }
        putFlag(map, ops, "bold", style.bold());
        putFlag(map, ops, "italic", style.italic());
        putFlag(map, ops, "underlined", style.underlined());
        putFlag(map, ops, "strikethrough", style.strikethrough());
        putFlag(map, ops, "obfuscated", style.obfuscated());
        if (!component.getSiblings().isEmpty()) {
            map.put("extra", ops.createList(component.getSiblings().stream().map(sibling -> write(sibling, ops))));
        }
        return ops.createMap(map);
    }

    private static <T> void putFlag(final Map<String, T> map, final DynamicOps<T> ops, final String name, final Boolean value) {
        if (value != null) {
            map.put(name, ops.createBoolean(value));
        }
    }

    private static <T> DataResult<Component> read(final DynamicOps<T> ops, final T input) {
        final Optional<String> plain = ops.getStringValue(input).result();
        if (plain.isPresent()) {
            return DataResult.success(Component.literal(plain.get()));
        }
        return ops.getMap(input).flatMap(map -> {
            final MutableComponent component;
            if (map.containsKey("text")) {
                component = Component.literal(ops.getStringValue(map.get("text")).result().orElse(""));
            } else if (map.containsKey("translate")) {
                final String key = ops.getStringValue(map.get("translate")).result().orElse("");
                final String fallback = map.containsKey("fallback") ? ops.getStringValue(map.get("fallback")).result().orElse(null) : null;
                final List<Object> args = new ArrayList<>();
                if (map.containsKey("with")) {
                    for (final T arg : ops.getStream(map.get("with")).result().map(stream -> stream.toList()).orElse(List.of())) {
                        args.add(readArgument(ops, arg));
                    }
                }
                component = Component.translatableWithFallback(key, fallback, args.toArray());
            } else {
                return DataResult.error(() -> "A text needs 'text' or 'translate': " + input);
            }
            Style style = Style.EMPTY;
            if (map.containsKey("color")) {
                // A colour that neither parses as #RRGGBB nor names a legacy colour becomes no
                // colour here, where the game's codec fails with an error.
                style = style.withColor(ops.getStringValue(map.get("color")).result().map(TextColor::parseColor).orElse(null));
            }
            style = flag(ops, map, "bold", style, Style::withBold);
            style = flag(ops, map, "italic", style, Style::withItalic);
            style = flag(ops, map, "underlined", style, Style::withUnderlined);
            style = flag(ops, map, "strikethrough", style, Style::withStrikethrough);
            style = flag(ops, map, "obfuscated", style, Style::withObfuscated);
            component.setStyle(style);
            if (map.containsKey("extra")) {
                for (final T sibling : ops.getStream(map.get("extra")).result().map(stream -> stream.toList()).orElse(List.of())) {
                    // A sibling that fails to decode is silently dropped here, where the game's
                    // codec reports the failure.
                    read(ops, sibling).result().ifPresent(component::append);
                }
            }
            return DataResult.success(component);
        });
    }

    private static <T> Object readArgument(final DynamicOps<T> ops, final T arg) {
        if (ops.getMap(arg).result().isPresent()) {
            return read(ops, arg).result().orElse(Component.empty());
        }
        final Optional<String> text = ops.getStringValue(arg).result();
        if (text.isPresent()) {
            return text.get();
        }
        // An argument that is no map, string or number becomes an empty string here instead of
        // failing the decode as in the game.
        return ops.getNumberValue(arg).result().<Object>map(number -> number).orElse("");
    }

    private static <T> Style flag(final DynamicOps<T> ops, final Map<String, T> map, final String name, final Style style,
                                  final BiFunction<Style, Boolean, Style> with) {
        return map.containsKey(name) ? ops.getBooleanValue(map.get(name)).result().map(value -> with.apply(style, value)).orElse(style) : style;
    }
}
