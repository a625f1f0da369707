package com.welterex.realisticstars.config;

public final class StarsConfig {
	public int version = 7;
	/** Set once Sodium fog occlusion has been turned off, so it is not done again. */
	public boolean sodiumFogOcclusionAutoDisabled = false;

	public StarsSettings stars = new StarsSettings();
	public BigStarSettings bigStar = new BigStarSettings();

	/**
	 * Null sections are replaced with defaults before each part is sanitized.
	 */
	public void sanitize() {
		if (stars == null) {
			stars = new StarsSettings();
		}
		if (bigStar == null) {
			bigStar = new BigStarSettings();
		}
		stars.sanitize();
		bigStar.sanitize();
	}
}
