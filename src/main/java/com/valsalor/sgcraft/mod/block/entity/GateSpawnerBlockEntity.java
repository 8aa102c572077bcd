package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.GateSpawnerBlock;
import com.valsalor.sgcraft.mod.villager.SGVillagers;
import com.valsalor.sgcraft.mod.worldgen.StructureGates;
import com.valsalor.sgcraft.mod.zpm.ZpmChests;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A spawner's config and state: whether it still has to generate, its chevron tier, upgrade chance, camouflage, and
 * the inter-gate unique-area rule. {@link #serverTick} triggers generation once -- giving up if a gate now sits within
 * the unique area -- and, on success, marks the gate generated, spawns a Tokra if wanted and rolls ZPM chests.
 */
public final class GateSpawnerBlockEntity extends BlockEntity {
    /** 7 chevrons, no upgrade. */
    private static final int BASE_CHEVRONS = 7;
    /** 9 chevrons (an "upgraded" gate). */
    private static final int UPGRADED_CHEVRONS = 9;

    private boolean pendingGeneration;
    /** Fixed chevron count (>0), or 0 to roll against {@link #upgradeChance}. */
    private int chevrons;
    /** 0 = always non-upgraded, 100 = always upgraded. Used when {@link #chevrons} is 0. */
    private int upgradeChance;
    private List<BlockState> camouflage = List.of();
    /** Unique inter-gate area in blocks; 0 = no constraint. */
    private int uniqueWithin;
    /** Tokra-operated -- spawns a Tokra at the gate. */
    private boolean tokra;
    /** Village-spawned -- whether it is Tokra comes from {@link StructureGates#villages()}. */
    private boolean village;

    public GateSpawnerBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.GATE_SPAWNER, pos, state);
    }

    /** Sets the fixed chevron count (0 rolls {@link #upgradeChance}). */
    public void chevrons(final int chevrons) {
        this.chevrons = chevrons;
        this.setChanged();
    }

    /** Marks whether this spawner's gate is Tokra-operated. */
    public void tokra(final boolean tokra) {
        this.tokra = tokra;
        this.setChanged();
    }

    /** Generates the gate once the server is up, skipping (and clearing) it if a gate sits within the unique area. */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state, final GateSpawnerBlockEntity entity) {
        // pendingGeneration is set while the gate is still to generate; the spawner waits until the
        // server is up and the block is still a spawner.
        if (!entity.pendingGeneration || SGServer.current().isEmpty() || !(state.getBlock() instanceof final GateSpawnerBlock spawner)) {
            return;
        }
        // The flag is cleared before building, so a failed build or a skip is not retried on later
        // ticks.
        entity.pendingGeneration = false;
        // When another gate lies within the unique area, the spawner is removed and builds
        // nothing.
        if (entity.uniqueWithin > 0 && entity.gateNear(level, pos)) {
            GateSpawnerBlock.clear(level, pos, state);
            return;
        }
        // A fixed tier wins; otherwise roll the upgrade chance.
        final int chevrons = entity.chevrons > 0 ? entity.chevrons
            : (level.getRandom().nextInt(100) < entity.upgradeChance ? UPGRADED_CHEVRONS : BASE_CHEVRONS);
        // Village gates take the Tokra flag from StructureGates.villages(); other spawners keep their own flag.
        final boolean tokra = entity.village ? StructureGates.villages().tokra() : entity.tokra;
        // Only do the rest if the gate was actually built.
        if (!spawner.build(level, pos, null, chevrons, entity.camouflage)) {
            // If the build fails, nothing else follows: no GENERATED mark, no Tokra and no ZPM
            // chests.
            return;
        }
        SGCraftApi.get().stargates().at(GlobalPos.of(level.dimension(), pos))
            .ifPresent(gate -> gate.set(GateProperties.GENERATED, true, Cause.of(level)));
        if (tokra && StructureGates.tokraIn(level.dimension())) {
            SGVillagers.spawnTokra(level,
                pos, state.getValue(HorizontalDirectionalBlock.FACING));
        }
        ZpmChests.roll(level, pos, state.getValue(HorizontalDirectionalBlock.FACING));
    }

    /** Whether a stargate lies within the configured unique radius of this spawner. */
    private boolean gateNear(final ServerLevel level, final BlockPos pos) {
        // Compared with squared distance, so uniqueWithin 16 means within 16 blocks, checked
        // against 256.
        final double reach = 1D * this.uniqueWithin * this.uniqueWithin;
        // This also counts any gate that sits at this spawner's own position.
        return SGCraftApi.get().stargates().in(level.dimension()).stream()
            .anyMatch(gate -> gate.position().pos().distSqr(pos) <= reach);
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        this.pendingGeneration = input.getBooleanOr("generated", false);
        this.chevrons = input.getIntOr("chevrons", 0);
        this.upgradeChance = input.getIntOr("upgrade_chance", 0);
        this.camouflage = input.read("camouflage", BlockState.CODEC.listOf()).orElse(List.of());
        this.uniqueWithin = input.getIntOr("unique_within", 0);
        this.tokra = input.getBooleanOr("tokra", false);
        this.village = input.getBooleanOr("village", false);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("generated", this.pendingGeneration);
        output.putInt("chevrons", this.chevrons);
        output.putInt("upgrade_chance", this.upgradeChance);
        output.store("camouflage", BlockState.CODEC.listOf(), this.camouflage);
        output.putInt("unique_within", this.uniqueWithin);
        output.putBoolean("tokra", this.tokra);
        output.putBoolean("village", this.village);
    }
}
