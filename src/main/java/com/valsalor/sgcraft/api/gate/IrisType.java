package com.valsalor.sgcraft.api.gate;

import net.minecraft.network.chat.Component;

/** A kind of iris. */
public interface IrisType {

    Component name();
}
