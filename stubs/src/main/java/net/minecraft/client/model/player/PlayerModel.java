// Stand-in for Minecraft's net.minecraft.client.model.player.PlayerModel: only the members the mod uses.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** The model of a player. */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {

    /**
     * Takes no slim-arms flag, unlike the game's constructor.
     */
    public PlayerModel(final ModelPart root) {
        super(root);
    }
}
