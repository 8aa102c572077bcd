/*
 * Defines the jumper's custom packets as records, each with a TYPE id, a constructor that reads
 * from a FriendlyByteBuf and a write method that must mirror that read field by field. Each handle
 * method receives the sending ServerPlayer and acts only when that player's vehicle is a
 * PuddleJumperEntity, then passes the request to the jumper. Pods also requires the sender to be
 * the controlling passenger; Fire, Target, Computer and Press accept any rider. ShieldHit declares
 * no handler in this file.
 */
package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Jumper packets: requests from riders to the server, and shield hits sent
 * to clients.
 */
public final class JumperPayloads {

    private JumperPayloads() {}

    /** Pilot request: true extends the pods, false retracts. */
    public record Pods(boolean out) implements SGPacket {

        public static final CustomPacketPayload.Type<Pods> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("jumper_pods"));

        /**
         * Reads a single boolean, matching write below.
         */
        public Pods(final FriendlyByteBuf buf) {
            this(buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeBoolean(this.out);
        }

        @Override
        public CustomPacketPayload.Type<Pods> type() {
            return TYPE;
        }

        /**
         * Only the controlling passenger may move the pods; a request from any other rider, or
         * from someone not riding a jumper, is ignored.
         */
        public static void handle(final ServerPlayer player, final Pods pods) {
            if (player.getVehicle() instanceof final PuddleJumperEntity jumper
                    && jumper.getControllingPassenger() == player) {
                jumper.wantPods(pods.out);
            }
        }
    }

    /** Drone launch at a target entity id, from any seat. */
    public record Fire(int target) implements SGPacket {

        public static final CustomPacketPayload.Type<Fire> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("jumper_fire"));

        public Fire(final FriendlyByteBuf buf) {
            // The target is an entity id sent as a VarInt; it is passed on to launchDrone without
            // any check here.
            this(buf.readVarInt());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.target);
        }

        @Override
        public CustomPacketPayload.Type<Fire> type() {
            return TYPE;
        }

        public static void handle(final ServerPlayer player, final Fire fire) {
            // No seat check: any passenger, pilot or not, can launch.
            if (player.getVehicle() instanceof final PuddleJumperEntity jumper) {
                jumper.launchDrone(player, fire.target);
            }
        }
    }

    /** Shares a target lock with the jumper. */
    public record Target(int target) implements SGPacket {

        public static final CustomPacketPayload.Type<Target> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("jumper_target"));

        public Target(final FriendlyByteBuf buf) {
            this(buf.readVarInt());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.target);
        }

        @Override
        public CustomPacketPayload.Type<Target> type() {
            return TYPE;
        }

        public static void handle(final ServerPlayer player, final Target target) {
            // As with Fire, any passenger may share a lock, and the sender is passed along with
            // the id.
            if (player.getVehicle() instanceof final PuddleJumperEntity jumper) {
                jumper.shareTarget(player, target.target);
            }
        }
    }

    /** A hit on a jumper's shield: direction, strength, and whether the shield collapsed. */
    public record ShieldHit(int jumper, Vector3fc way, float strength, boolean collapsed) implements SGPacket {

        public static final CustomPacketPayload.Type<ShieldHit> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("jumper_shield_hit"));

        public ShieldHit(final FriendlyByteBuf buf) {
            // Field order is VarInt id, vector, float, boolean; it must stay in step with write.
            this(buf.readVarInt(), buf.readVector3f(), buf.readFloat(), buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.jumper);
            // The field is the read-only Vector3fc view, so it is copied into a Vector3f for
            // writeVector3f.
            buf.writeVector3f(new Vector3f(this.way));
            buf.writeFloat(this.strength);
            buf.writeBoolean(this.collapsed);
        }

        @Override
        public CustomPacketPayload.Type<ShieldHit> type() {
            return TYPE;
        }
    }

    /** Opens the jumper's computer from any seat. */
    public record Computer() implements SGPacket {

        public static final CustomPacketPayload.Type<Computer> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("jumper_computer"));

        /**
         * Carries no data: nothing is read here and write writes nothing.
         */
        public Computer(final FriendlyByteBuf buf) {
            this();
        }

        @Override
        public void write(final FriendlyByteBuf buf) {}

        @Override
        public CustomPacketPayload.Type<Computer> type() {
            return TYPE;
        }

        public static void handle(final ServerPlayer player, final Computer computer) {
            if (player.getVehicle() instanceof final PuddleJumperEntity jumper) {
                jumper.openComputer(player);
            }
        }
    }

    /** An instrument-panel button press. */
    public record Press(PuddleJumperEntity.Button button) implements SGPacket {

        public static final CustomPacketPayload.Type<Press> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("jumper_press"));

        public Press(final FriendlyByteBuf buf) {
            // readEnum and writeEnum send the constant's ordinal, so reordering the Button
            // constants changes what a press means on the wire.
            this(buf.readEnum(PuddleJumperEntity.Button.class));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeEnum(this.button);
        }

        @Override
        public CustomPacketPayload.Type<Press> type() {
            return TYPE;
        }

        public static void handle(final ServerPlayer player, final Press press) {
            // Any passenger may press buttons; the sender is passed to press along with the
            // button.
            if (player.getVehicle() instanceof final PuddleJumperEntity jumper) {
                jumper.press(player, press.button);
            }
        }
    }
}
