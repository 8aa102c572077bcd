package com.valsalor.sgcraft.mod.settings;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.malp.MalpSettings;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.network.SGPacket;
import com.valsalor.sgcraft.mod.zat.ZatSettings;
import com.valsalor.sgcraft.mod.zpm.ZpmSettings;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/// The slice of this mod's settings that clients need, sent from the server to every client.
public final class SharedSettings {

    /// The shared slice of the config.
    public record Values(ZpmSettings zpm, MalpSettings malp, ZatSettings zat) {

        /**
         * Used for any section missing from the server's JSON and whenever nothing has been
         * received.
         */
        public static final Values DEFAULTS = new Values(ZpmSettings.DEFAULTS, MalpSettings.DEFAULTS,
                ZatSettings.DEFAULTS);

        /**
         * Each section is optional, so JSON lacking one decodes with that section's defaults.
         */
        static final Codec<Values> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ZpmSettings.CODEC.optionalFieldOf("zpm", ZpmSettings.DEFAULTS).forGetter(Values::zpm),
                MalpSettings.CODEC.optionalFieldOf("malp", MalpSettings.DEFAULTS).forGetter(Values::malp),
                ZatSettings.CODEC.optionalFieldOf("zat", ZatSettings.DEFAULTS).forGetter(Values::zat)
        ).apply(instance, Values::new));

        public static Values of(SGConfig config) {
            return new Values(config.options().zpm(), config.malp(), config.options().zat());
        }
    }

    /// Server to client, sent on join and again whenever the values change.
    public record Packet(SharedSettings.Values values) implements SGPacket {

        public static final CustomPacketPayload.Type<Packet> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("shared_settings"));

        public Packet(FriendlyByteBuf buf) {
            // A malformed payload decodes to the defaults or a partial result instead of failing
            // the packet.
            this(read(buf.readUtf()));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            // getOrThrow makes an unencodable config throw on the sending side.
            buf.writeUtf(Values.CODEC.encodeStart(JsonOps.INSTANCE, values).getOrThrow().toString());
        }

        @Override
        public CustomPacketPayload.Type<Packet> type() {
            return TYPE;
        }
    }

    /// The values last received from the server, or [Values#DEFAULTS] until then and after forgetting.
    private static volatile Values received = Values.DEFAULTS;

    /// The values the server last sent, or `null` before the first join and after stopping.
    private static @Nullable Values sent;

    private SharedSettings() {
    }

    private static Values read(String json) {
        try {
            // resultOrPartial logs the error and keeps what decoded; with nothing usable the
            // defaults are used.
            return Values.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json))
                    .resultOrPartial(error -> SGCraft.LOG.warn("SGCraft couldn't read the server's settings: {}", error))
                    .orElse(Values.DEFAULTS);
        } catch (final JsonParseException exception) {
            SGCraft.LOG.warn("SGCraft couldn't read the server's settings", exception);
            return Values.DEFAULTS;
        }
    }

    public static ZpmSettings zpm() {
        return received.zpm();
    }

    public static MalpSettings malp() {
        return received.malp();
    }

    public static ZatSettings zat() {
        return received.zat();
    }

    /// Stores the values the server sent.
    public static void receive(SharedSettings.Values values) {
        received = values;
    }

    /// Goes back to the defaults.
    public static void forget() {
        received = Values.DEFAULTS;
    }

    /// Sends the current values to a player who just joined.
    public static void joined(SGServer server, ServerPlayer player) {
        final Values values = Values.of(server.config());
        // Recording the joined player's values also means the next tick won't resend them to
        // everyone.
        sent = values;
        SGNetwork.send(player, new Packet(values));
    }

    /// Broadcasts the values to every player whenever they differ from the last ones sent.
    public static void tick(SGServer server) {
        final Values values = Values.of(server.config());
        // Values is a record, so this compares by content; a null sent never equals, so the first
        // tick after stopping broadcasts.
        if (values.equals(sent)) {
            return;
        }
        sent = values;
        for (ServerPlayer player : server.server().getPlayerList().getPlayers()) {
            SGNetwork.send(player, new Packet(values));
        }
    }

    /// Forgets what was sent.
    public static void stopped() {
        // Cleared so the next server start broadcasts on its first tick.
        sent = null;
    }
}
