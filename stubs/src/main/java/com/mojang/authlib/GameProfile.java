// Stand-in for Mojang authlib's com.mojang.authlib.GameProfile: only the members the mod calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: its id and name. */
public record GameProfile(UUID id, String name) {
}
