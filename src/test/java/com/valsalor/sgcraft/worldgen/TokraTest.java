/*
 * Calls the tokra verb at a gate, then finds the villager it placed. It checks the villager's
 * profession, that the profession's job site is the DHD point of interest, that the DHD point of
 * interest covers the DHD block, and that the first trade turns eight naquadah into a naquadah
 * ingot.
 */
package com.valsalor.sgcraft.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.villager.SGVillagers;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Tok'ra: a villager of the Tok'ra profession, put in front of a gate, who works at a DHD and trades naquadah. */
class TokraTest {

    @Test
    void tokraStandsAtTheGateAndTradesNaquadah() {
        final SGStargate gate = Play.gate(44200, 0);
        // Ground in front of the gate to stand on.
        TestGame.command("setblock 44200 63 1 minecraft:stone");

        final List<String> told = Play.verb(gate, "tokra");
        // The reply is passed as the failure message, so a different reply shows up in full.
        assertTrue(told.getFirst().startsWith("[chat] A Tok'ra stands at the gate"), told.toString());
        // The box reaches five blocks around the gate, and the first villager found in it is taken
        // to be the Tok'ra.
        final Villager tokra = TestGame.onServer(() -> TestGame.server().overworld()
                .getEntitiesOfClass(Villager.class, new AABB(44195, 60, -5, 44205, 70, 5)).getFirst());
        assertTrue(tokra.getVillagerData().profession().is(SGVillagers.TOKRA));
        // The Tok'ra works at a DHD.
        assertTrue(tokra.getVillagerData().profession().value().heldJobSite()
                .test(BuiltInRegistries.POINT_OF_INTEREST_TYPE.get(SGVillagers.DHD.identifier()).orElseThrow()));
        // The DHD point of interest must cover the DHD block's default state, or no DHD would
        // count as a job site.
        assertTrue(BuiltInRegistries.POINT_OF_INTEREST_TYPE.getValue(SGVillagers.DHD).is(SGBlocks.DHD.defaultBlockState()));

        // The first offer is read on the server.
        final MerchantOffer first = TestGame.onServer(() -> tokra.getOffers().getFirst());
        assertTrue(first.getItemCostA().itemStack().is(SGItems.NAQUADAH));
        assertEquals(8, first.getItemCostA().count());
        assertTrue(first.getResult().is(SGItems.NAQUADAH_INGOT));
    }
}
