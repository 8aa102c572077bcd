package com.valsalor.sgcraft.mod.obelisk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * One entry in an obelisk's access list — who, the name they were last known by, and what they're
 * allowed.
 */
public record ObeliskAccess(UUID player, String name, boolean use, boolean admin) {
	/**
	 * Missing fields default to an empty name, use allowed and admin denied; player is required.
	 */
	public static final Codec<ObeliskAccess> CODEC = RecordCodecBuilder.create(inst -> inst.group(
		UUIDUtil.CODEC.fieldOf("player").forGetter(ObeliskAccess::player),
		Codec.STRING.optionalFieldOf("name", "").forGetter(ObeliskAccess::name),
		Codec.BOOL.optionalFieldOf("use", true).forGetter(ObeliskAccess::use),
		Codec.BOOL.optionalFieldOf("admin", false).forGetter(ObeliskAccess::admin)
	).apply(inst, ObeliskAccess::new));
}
