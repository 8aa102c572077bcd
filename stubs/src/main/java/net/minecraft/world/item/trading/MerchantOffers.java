// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffers: a merchant's list of offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** The offers of one merchant, in the order its trading screen lists them. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
