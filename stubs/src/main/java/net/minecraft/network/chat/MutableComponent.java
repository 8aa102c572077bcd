// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: only the members the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** The one kind of component: content, a style that can be changed, and siblings that can be added. */
public class MutableComponent implements Component {

    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(final Contents contents) {
        this.contents = contents;
    }

    /** What a component shows before its siblings. */
    public sealed interface Contents permits Literal, Translatable {

        String render();

        /** Walks the shown parts in order, each in {@code style} unless it has its own (a component argument). */
        <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
    }

    /** Text shown as is. */
    public record Literal(String text) implements Contents {

        @Override
        public String render() {
            return this.text;
        }

        @Override
        public <T> Optional<T> visit(final FormattedText.StyledContentConsumer<T> consumer, final Style style) {
            return consumer.accept(style, this.text);
        }
    }

    /** A translation key, its fallback (or null) and its arguments. */
    public record Translatable(String key, String fallback, Object[] args) implements Contents {

        // %s takes the next argument, %2$s the second; %% is a percent sign.
        private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

        @Override
        public String render() {
            final String template = Language.getInstance().getOrDefault(this.key, this.fallback != null ? this.fallback : this.key);
            final Matcher matcher = FORMAT.matcher(template);
            final StringBuilder out = new StringBuilder();
            int next = 0;
            int end = 0;
            while (matcher.find()) {
                out.append(template, end, matcher.start());
                end = matcher.end();
                if (matcher.group(2).equals("%")) {
                    out.append('%');
                    continue;
                }
                final int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // Here a placeholder whose index is out of range stays in the text as written, and
                // any letter after % takes an argument; the game accepts only %s and %%, and on
                // any bad placeholder shows the whole template unformatted.
                out.append(index >= 0 && index < this.args.length ? argument(this.args[index]) : matcher.group());
            }
            return out.append(template.substring(end)).toString();
        }

        /** The same walk as {@link #render()}, piece by piece: component arguments in their own style over {@code style}. */
        @Override
        public <T> Optional<T> visit(final FormattedText.StyledContentConsumer<T> consumer, final Style style) {
            final String template = Language.getInstance().getOrDefault(this.key, this.fallback != null ? this.fallback : this.key);
            final Matcher matcher = FORMAT.matcher(template);
            final List<Object> parts = new ArrayList<>();
            int next = 0;
            int end = 0;
            while (matcher.find()) {
                parts.add(template.substring(end, matcher.start()));
                end = matcher.end();
                if (matcher.group(2).equals("%")) {
                    parts.add("%");
                    continue;
                }
                final int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                parts.add(index >= 0 && index < this.args.length ? this.args[index] : matcher.group());
            }
            parts.add(template.substring(end));
            for (final Object part : parts) {
                final Optional<T> result = part instanceof Component component ? component.visit(consumer, style)
                        : String.valueOf(part).isEmpty() ? Optional.empty() : consumer.accept(style, String.valueOf(part));
                if (result.isPresent()) {
                    return result;
                }
            }
            return Optional.empty();
        }

        private static String argument(final Object arg) {
            return arg instanceof Component component ? component.getString() : String.valueOf(arg);
        }

        // Arguments compare by content, not by array identity.
        @Override
        public boolean equals(final Object other) {
            return other instanceof Translatable that && this.key.equals(that.key) && Objects.equals(this.fallback, that.fallback)
                    && Arrays.equals(this.args, that.args);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.key, this.fallback, Arrays.hashCode(this.args));
        }
    }

    public Contents getContents() {
        return this.contents;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    @Override
    public String getString() {
        final StringBuilder out = new StringBuilder(this.contents.render());
        for (final Component sibling : this.siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public <T> Optional<T> visit(final FormattedText.StyledContentConsumer<T> consumer, final Style style) {
        final Style shown = this.style.applyTo(style);
        final Optional<T> result = this.contents.visit(consumer, shown);
        if (result.isPresent()) {
            return result;
        }
        for (final Component sibling : this.siblings) {
            final Optional<T> found = sibling.visit(consumer, shown);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    @Override
    public MutableComponent copy() {
        final MutableComponent copy = plainCopy().setStyle(this.style);
        copy.siblings.addAll(this.siblings);
        return copy;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(this.contents);
    }

    public MutableComponent setStyle(final Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(final Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent append(final String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(final UnaryOperator<Style> change) {
        return setStyle(change.apply(this.style));
    }

    public MutableComponent withStyle(final ChatFormatting... formats) {
        return setStyle(this.style.applyFormats(formats));
    }

    public MutableComponent withColor(final int rgb) {
        return setStyle(this.style.withColor(rgb));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof MutableComponent that && this.contents.equals(that.contents) && this.style.equals(that.style)
                && this.siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.contents, this.style, this.siblings);
    }

    @Override
    public String toString() {
        // This gives the rendered text in brackets, unlike the game's toString, which prints the
        // contents and, when set, the style and siblings.
        return "Component[" + getString() + "]";
    }
}
