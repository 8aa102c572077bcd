package com.valsalor.sgcraft.mod.obelisk;

/**
 * The two kinds of Asgard obelisk. An obelisk links only with one of its own kind.
 */
public enum ObeliskKind {
	/**
	 * The gem offsets are in blocks: HAMMER sits 0.3125 up and 0.14375 forward.
	 */
	HAMMER(0.3125, 0.14375),
	KNOTWORK(0.5, 0.30625);

	private final double gemY;
	private final double gemZ;

	ObeliskKind(final double gemY, final double gemZ) {
		this.gemY = gemY;
		this.gemZ = gemZ;
	}

	/// The gem's vertical offset, in blocks.
	public double gemY() {
		return this.gemY;
	}

	/// The gem's offset along the block's facing axis, in blocks.
	public double gemZ() {
		return this.gemZ;
	}
}
