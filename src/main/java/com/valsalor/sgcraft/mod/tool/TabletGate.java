package com.valsalor.sgcraft.mod.tool;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.GlobalPos;

/**
 * One gate linked on a Tablet: a globally-positioned reference to a gate plus the name shown
 * in the tablet's gate tabs.
 */
public record TabletGate(GlobalPos position, String name) {
    /**
     * Stored form is a map with "position" and "name" keys; renaming either key stops older saved
     * data from decoding.
     */
    public static final Codec<TabletGate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            GlobalPos.CODEC.fieldOf("position").forGetter(TabletGate::position),
            Codec.STRING.fieldOf("name").forGetter(TabletGate::name)).apply(instance, TabletGate::new));
}
