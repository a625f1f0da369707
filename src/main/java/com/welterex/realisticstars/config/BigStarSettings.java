/*
 * Big Star settings whose sky position is stored both as a unit vector and as yaw and pitch
 * angles. sanitize clamps the numeric fields, rebuilds the vector from the angles when the vector
 * is too short, normalizes it and recomputes the angles from it, so after sanitize both forms
 * agree.
 */
package com.welterex.realisticstars.config;

import net.minecraft.class_3532;

import org.joml.Vector3f;

public final class BigStarSettings {
	public boolean enabled = true;
	public float brightness = 1.8F;
	public float twinkle = 0.25F;

	/** Render size, clamped to 2..40. */
	public float size = 14.0F;

	/** Spin angle in degrees, wrapped to [-180, 180). */
	public float spin = 0.0F;

	/** Unit direction where the star sits in the sky. */
	public float dirX = 0.0F;
	public float dirY = -0.6691F;
	public float dirZ = 0.7431F;

	/** Legacy yaw/pitch placement, used when no direction is set; kept in sync with it. */
	public float yaw = -35.0F;
	public float pitch = 42.0F;

	public void sanitize() {
		brightness = clamp(brightness, 0.0F, 3.0F);
		twinkle = clamp(twinkle, 0.0F, 1.0F);
		size = clamp(size, 2.0F, 40.0F);
		spin = class_3532.method_15393(spin);
		// A squared length of 0.25 or less, meaning a length of at most 0.5, counts as unset, so
		// the angles are used instead.
		if (!hasDirection()) {
			syncDirectionFromLegacyYawPitch();
		}
		normalizeDirection();
		syncLegacyAnglesFromDirection();
	}

	public Vector3f direction() {
		Vector3f d = new Vector3f(dirX, dirY, dirZ);
		if (d.lengthSquared() < 1.0E-6F) {
			// A near-zero stored vector is rebuilt from yaw and pitch on this object before the
			// normalized copy is returned.
			syncDirectionFromLegacyYawPitch();
			d.set(dirX, dirY, dirZ);
		}
		return d.normalize();
	}

	public void setFromDirection(Vector3f dir) {
		if (dir.lengthSquared() < 1.0E-6F) {
			return;
		}
		// JOML's normalize changes the caller's vector in place.
		dir.normalize();
		dirX = dir.x;
		dirY = dir.y;
		dirZ = dir.z;
		syncLegacyAnglesFromDirection();
	}

	private boolean hasDirection() {
		return dirX * dirX + dirY * dirY + dirZ * dirZ > 0.25F;
	}

	private void syncDirectionFromLegacyYawPitch() {
		float yawRad = yaw * (float) (Math.PI / 180.0);
		float pitchRad = pitch * (float) (Math.PI / 180.0);
		float cosPitch = class_3532.method_15362(pitchRad);
		dirX = -class_3532.method_15374(yawRad) * cosPitch;
		dirY = -class_3532.method_15374(pitchRad);
		dirZ = class_3532.method_15362(yawRad) * cosPitch;
		normalizeDirection();
	}

	private void normalizeDirection() {
		Vector3f d = new Vector3f(dirX, dirY, dirZ);
		if (d.lengthSquared() < 1.0E-6F) {
			// Falls back to (0, 1, 0) so the stored direction never has zero length.
			d.set(0.0F, 1.0F, 0.0F);
		}
		d.normalize();
		dirX = d.x;
		dirY = d.y;
		dirZ = d.z;
	}

	private void syncLegacyAnglesFromDirection() {
		yaw = class_3532.method_15393((float) (class_3532.method_15349(-dirX, dirZ) * (180.0 / Math.PI)));
		// For the default dirY of -0.6691, -asin gives about 42 degrees, which is the default
		// pitch.
		pitch = class_3532.method_15363((float) (-Math.asin(class_3532.method_15363(dirY, -1.0F, 1.0F)) * (180.0 / Math.PI)), -89.0F, 89.0F);
	}

	private static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}
}
