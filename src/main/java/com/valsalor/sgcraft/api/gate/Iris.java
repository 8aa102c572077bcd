/*
 * Exposes an iris's type and current state, plus open and close actions that report an
 * ActionResult.
 */
package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;

import net.minecraft.resources.ResourceKey;

/** A gate's iris. */
public interface Iris {

    ResourceKey<IrisType> type();

    IrisState state();

    ActionResult open(Cause cause);

    ActionResult close(Cause cause);
}
