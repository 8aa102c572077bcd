/*
 * Mixin accessor interface for reading and replacing a template pool's private element lists.
 * rawTemplates pairs each pool element with an integer weight, and templates is an ObjectArrayList
 * of elements.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Gives access to a template pool's raw and weighted template lists. */
@Mixin(StructureTemplatePool.class)
public interface StructureTemplatePoolAccessor {

    @Accessor("rawTemplates")
    List<Pair<StructurePoolElement, Integer>> sgcraft$rawTemplates();

    @Mutable
    @Accessor("rawTemplates")
    void sgcraft$setRawTemplates(List<Pair<StructurePoolElement, Integer>> rawTemplates);

    /**
     * No setter is declared for templates, so any change to it must go through the list this
     * returns.
     */
    @Accessor("templates")
    ObjectArrayList<StructurePoolElement> sgcraft$templates();
}
