package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * A dialing computer that can be worked from the dialing screen.
 */
public interface DialingTerminal {

    Optional<BlockPos> linked();

    ComputerDialMode mode();

    boolean alarmOff();

    List<DialingComputerBlockEntity.Dialed> history();

    String pictureName();

    /**
     * @return whether the computer is gone
     */
    boolean gone();

    /** The stargate this computer works, if any. */
    Optional<Stargate> gate();

    void setMode(ComputerDialMode mode);

    void setAlarmOff(boolean off);

    void remember(String address, boolean reached);

    /**
     * The updated history: the address on top (once), the rest in the same order as before, cut to the size from the settings.
     */
    static List<DialingComputerBlockEntity.Dialed> remembering(List<DialingComputerBlockEntity.Dialed> history, String address, boolean reached) {
        List<DialingComputerBlockEntity.Dialed> next = new ArrayList<>();
        next.add(new DialingComputerBlockEntity.Dialed(address, reached));
        // Drops earlier entries of the same address so it appears only once.
        history.stream().filter(previous -> !previous.address().equals(address)).forEach(next::add);
        // The result is unmodifiable; a history size of 0 gives an empty list.
        return List.copyOf(next.subList(0, Math.min(next.size(), ComputerSettings.current().historySize())));
    }
}
