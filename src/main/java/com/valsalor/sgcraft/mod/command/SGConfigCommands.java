/*
 * Builds the config command tree over SettingsCatalog. The bare command lists every setting under
 * its page title, a key alone explains one setting, and a key with a value changes it. Running
 * values come from SettingsCatalog.running on the live server and file values from a fresh
 * SGConfig.load(). line compares the two so that values waiting for a restart show up. set checks
 * that the key exists, delegates to SettingsCatalog.set, and sends the first message as success
 * and the rest as failures.
 */
package com.valsalor.sgcraft.mod.command;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.settings.SettingsCatalog;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The {@code config} command tree: lists, explains and changes the server settings in {@link SettingsCatalog}, showing the
 * running value next to what the settings file holds.
 */
final class SGConfigCommands {

    /**
     * Shared by show and set, so a mistyped key gives the same error whether the user is reading
     * or writing.
     */
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(key -> SGCommands
            .text("config.unknown", "There's no setting called %s. /sgcraft config lists them", key));

    private SGConfigCommands() {
    }

    /**
     * The value uses greedyString, so everything after the key, spaces included, becomes the
     * value. The key suggestions list every catalog key.
     */
    static ArgumentBuilder<CommandSourceStack, ?> config() {
        return literal("config").requires(SGPermissions.commandCheck("config"))
                .executes(ctx -> list(ctx.getSource()))
                .then(argument("key", word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(SettingsCatalog.all().stream()
                                .map(SettingsCatalog.Setting::key), builder))
                        .executes(ctx -> show(ctx.getSource(), getString(ctx, "key")))
                        .then(argument("value", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> {
                                    // The key is read from the partly typed command each time
                                    // suggestions are asked for. An unknown key resolves to an
                                    // empty list, so no value suggestions appear.
                                    String key = getString(ctx, "key");
                                    return SharedSuggestionProvider.suggest(SettingsCatalog.find(key)
                                            .map(SGConfigCommands::suggestions).orElse(List.of()), builder);
                                }).executes(ctx -> set(ctx.getSource(), getString(ctx, "key"), getString(ctx, "value")))));
    }

    /**
     * True and false for a boolean setting; otherwise the server's running value and the default.
     */
    private static List<String> suggestions(SettingsCatalog.Setting setting) {
        return setting.type() == SettingsCatalog.Type.BOOL ? List.of("true", "false")
                : List.of(setting.valueIn(SettingsCatalog.running(SGServer.require())), setting.defaultValue());
    }

    /**
     * Every setting under its page title, with the running value and the file's value when that differs. Returns the number
     * of settings.
     */
    private static int list(CommandSourceStack source) {
        // Both configs are fetched once, so every line compares against the same running and file
        // snapshot. The file is reloaded on each call.
        SGConfig running = SettingsCatalog.running(SGServer.require());
        SGConfig file = SGConfig.load();
        source.sendSuccess(() -> SGCommands.text("config.header",
                "SGCraft's settings. /sgcraft config <key> shows what one does:"), false);
        // The page is compared by identity, and a title is printed whenever it changes. Settings
        // of one page must therefore be adjacent in SettingsCatalog.all() to share a single
        // heading.
        SettingsCatalog.Page page = null;
        for (SettingsCatalog.Setting setting : SettingsCatalog.all()) {
            if (setting.page() != page) {
                page = setting.page();
                Component title = page.title();
                source.sendSuccess(() -> Component.empty().append(title).withStyle(ChatFormatting.GOLD), false);
            }
            source.sendSuccess(() -> line(setting, running, file), false);
        }
        return SettingsCatalog.all().size();
    }

    /** One setting: its values, what it does, its default, and whether it needs a restart. */
    private static int show(CommandSourceStack source, String key) throws CommandSyntaxException {
        // An unknown key throws UNKNOWN as a command error before anything is printed.
        SettingsCatalog.Setting setting = SettingsCatalog.find(key).orElseThrow(() -> UNKNOWN.create(key));
        source.sendSuccess(() -> line(setting, SettingsCatalog.running(SGServer.require()), SGConfig.load()), false);
        source.sendSuccess(() -> Component.literal("  ").append(setting.tip()).withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("  ").append(SGCommands.text("config.default", "Default: %s",
                setting.defaultValue())).withStyle(ChatFormatting.GRAY), false);
        // Settings that are not live only get a restart note. Live ones print no such line.
        if (!setting.live()) {
            source.sendSuccess(() -> Component.literal("  ")
                    .append(SGCommands.text("config.restart", "Changes take effect when the server next starts"))
                    .withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private static int set(CommandSourceStack source, String key, String value) throws CommandSyntaxException {
        // Checking the key here makes an unknown key a command error, not a refusal from
        // SettingsCatalog.set.
        if (SettingsCatalog.find(key).isEmpty()) {
            throw UNKNOWN.create(key);
        }
        SettingsCatalog.Result result = SettingsCatalog.set(SGServer.require(), key, value);
        // A refusal ends the command with result 0 and prints only the refusal.
        if (result.refusal().isPresent()) {
            source.sendFailure(result.refusal().get());
            return 0;
        }
        List<Component> messages = result.messages();
        // The first message is taken as the confirmation and sent with logging, so other operators
        // see it. Any further messages are sent to the sender as failures. At least one message is
        // required here.
        source.sendSuccess(messages::getFirst, true);
        messages.stream().skip(1).forEach(source::sendFailure);
        return 1;
    }

    /** Key, running value, and the file's next when the two differ. */
    private static Component line(SettingsCatalog.Setting setting, SGConfig running, SGConfig file) {
        // Values are compared as strings. For example, a running value of "16" with "32" in the
        // file gives "  link_range = 16 (32 after a restart)".
        String now = setting.valueIn(running);
        String next = setting.valueIn(file);
        MutableComponent line = Component.literal("  ")
                .append(Component.literal(setting.key()).withStyle(ChatFormatting.AQUA)).append(" = " + now);
        if (!now.equals(next)) {
            line.append(" ").append(SGCommands.text("config.next", "(%s after a restart)",
                    next).withStyle(ChatFormatting.YELLOW));
        }
        return line;
    }
}
