/*
 * A loot function that throws away the rolled item and returns a written book whose one page shows
 * the address of a single generated Stargate, picked at random. The generated method walks the
 * server's stored gate records and keeps each gate flagged as generated whose address is not
 * hidden. It resolves each kept gate's address against the dimension being looted. The run method
 * then picks one candidate and builds the book. With no running server or no qualifying gate, the
 * roll yields an empty stack.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.gate.GateStore;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Replaces the rolled item with a written book holding the address of a generated,
 * visible Stargate.
 */
public final class GateAddressBookFunction extends LootItemConditionalFunction {

    /**
     * Only the shared condition fields are decoded, so the function takes no settings of its own;
     * instances come only from this codec.
     */
    public static final MapCodec<GateAddressBookFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
            commonFields(instance).apply(instance, GateAddressBookFunction::new));

    /**
     * Passed as the book's generation; vanilla does not let books of this generation be copied by
     * crafting.
     */
    private static final int TATTERED = 3;

    private GateAddressBookFunction(Optional<Holder<LootItemCondition>> predicates) {
        super(predicates);
    }

    public static void register(RegistrySink<MapCodec<? extends LootItemFunction>> sink) {
        sink.register(ResourceKey.create(Registries.LOOT_FUNCTION_TYPE, SGCraft.id("gate_address_book")), CODEC);
    }

    @Override
    public MapCodec<GateAddressBookFunction> codec() {
        return CODEC;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        ServerLevel level = context.getLevel();
        List<Address> candidates = generated(level);
        // With no generated gate to name, the roll yields nothing.
        if (candidates.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // The list is non-empty here, so the bound is at least 1; with three candidates the index
        // is 0, 1 or 2.
        Address address = candidates.get(context.getRandom().nextInt(candidates.size()));
        Component page = Component
                .translatableWithFallback("book.sgcraft.gate_address.page", "The symbols of a distant Stargate are scrawled across this page:")
                .append("\n\n")
                .append(Component.literal(address.toString()).withStyle(ChatFormatting.BOLD));

        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Title and author are fixed strings with no filtered variant. The page keeps its
        // translatable text, so each client shows its own language or falls back to the English
        // given.
        book.set(
                DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(
                        Filterable.passThrough("Stargate Address"),
                        "Unknown",
                        TATTERED,
                        List.of(Filterable.passThrough(page)),
                        true));
        return book;
    }

    /**
     * The addresses this world is allowed to hand out: only generated gates whose
     * address is visible.
     */
    private static List<Address> generated(ServerLevel level) {
        List<Address> addresses = new ArrayList<>();
        SGServer.current().ifPresent(server -> {
            for (GateStore.GateRecord record : server.stargates().store().gates()) {
                Optional<SGStargate> gate = server.stargates().gate(record.position());
                // An unset GENERATED counts as false, and an unset ADDRESS_VISIBLE counts as true.
                // A record whose gate can't be found is skipped.
                if (gate.isPresent()
                        && gate.get().get(GateProperties.GENERATED).orElse(false)
                        && gate.get().get(GateProperties.ADDRESS_VISIBLE).orElse(true)) {
                    // A gate whose address can't be resolved in the looted level's dimension adds
                    // nothing.
                    SGCraftApi.get().addressing().addressOf(record.position(), level.dimension()).ifPresent(addresses::add);
                }
            }
        });
        return addresses;
    }
}
