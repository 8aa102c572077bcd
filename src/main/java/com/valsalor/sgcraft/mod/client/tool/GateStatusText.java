/*
 * Turns a gate status id into a localized, colored text component whose key is
 * screen.sgcraft.status plus the id.
 */
package com.valsalor.sgcraft.mod.client.tool;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/// The colored, localized text for a gate status id.
public final class GateStatusText {

  private GateStatusText() {
  }

  public static Component of(final String status) {
    final String fallback;
    final ChatFormatting color;
    switch (status) {
      case "no_gate" -> {
        fallback = "No gate";
        color = ChatFormatting.RED;
      }
      case "incoming" -> {
        fallback = "Incoming";
        color = ChatFormatting.GOLD;
      }
      case "dialing" -> {
        fallback = "Dialing";
        color = ChatFormatting.YELLOW;
      }
      case "opening" -> {
        fallback = "Opening";
        color = ChatFormatting.YELLOW;
      }
      case "connected" -> {
        fallback = "Connected";
        color = ChatFormatting.AQUA;
      }
      case "closing" -> {
        fallback = "Closing";
        color = ChatFormatting.GRAY;
      }
      case "idle" -> {
        fallback = "Idle";
        color = ChatFormatting.GREEN;
      }
      // An unknown id still builds a key from the raw id and uses that id as its own gray fallback
      // text, so a new status shows its id instead of failing.
      default -> {
        fallback = status;
        color = ChatFormatting.GRAY;
      }
    }
    return Component.translatableWithFallback("screen.sgcraft.status." + status, fallback).withStyle(color);
  }
}
