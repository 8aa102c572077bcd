package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.event.Event;
import com.valsalor.sgcraft.api.gate.GateSize;
import com.valsalor.sgcraft.api.gate.GateType;

import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;

/**
 * A gate forms.
 */
public interface FormGateEvent extends Event {

    /**
     * Before the gate exists. Cancelable.
     */
    interface Pre extends FormGateEvent, Cancelable {
        /**
         * Pre has no gate() because the gate does not exist yet. It is identified by position and
         * orientation instead.
         */
        GlobalPos position();

        /**
         * The facing and up direction of the gate to form.
         */
        FrontAndTop orientation();

        /** Gate type. */
        GateType type();

        /** Size of the gate. */
        GateSize size();
    }

    /**
     * After the gate has formed.
     */
    interface Post extends FormGateEvent, GateEvent {}
}
