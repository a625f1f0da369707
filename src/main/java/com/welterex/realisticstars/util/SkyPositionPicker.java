/*
 * Converts between a sky direction and a point inside a SkyDragFrame, using the camera rotation
 * and the field of view as a perspective projection with the frame's own aspect ratio.
 * updateBigStarInFrame turns a mouse point into a world-space ray and stores it on the star;
 * projectToScreen does the inverse, and isNearStarOnScreen builds hit testing on it. The formulas
 * mirror each other, so picking at a projected point gives back the star's direction, apart from
 * clamping to the frame.
 */
package com.welterex.realisticstars.util;

import com.welterex.realisticstars.config.BigStarSettings;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Projects the big star's direction into the sky drag frame, and picks it from a position in the frame.
 */
public final class SkyPositionPicker {
	private SkyPositionPicker() {}

	public static void updateBigStarInFrame(double mouseX, double mouseY, SkyDragFrame frame, BigStarSettings star) {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1773 == null || star == null || frame == null) return;
		Vector3f direction = rayDirectionInFrame(mouseX, mouseY, frame, client);
		if (direction != null) {
			star.setFromDirection(direction);
		}
	}

	/**
	 * Projects the star's direction to a position in the frame; returns null when it is behind the camera.
	 */
	public static class_243 projectToScreen(BigStarSettings star, SkyDragFrame frame) {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1773 == null || star == null || frame == null) return null;

		class_4184 camera = client.field_1773.method_19418();
		Vector3f direction = new Vector3f(star.direction());
		// The conjugate undoes the camera rotation, moving the world direction into camera space,
		// where forward is negative z.
		Quaternionf invCamera = camera.method_23767().conjugate(new Quaternionf());
		invCamera.transform(direction);
		// Rejects directions behind or beside the camera; the small margin also keeps the
		// divisions below away from a near-zero z.
		if (direction.z >= -0.01f) return null;

		float fov = client.field_1690.method_41808().method_41753() * ((float) Math.PI / 180f);
		float aspect = frame.width / (float) Math.max(1, frame.height);
		float tanHalf = (float) Math.tan(fov * 0.5);
		// Example: direction (0.2, 0, -1), a 90 degree field of view (tanHalf 1) and aspect 2 give
		// ndcX 0.1, so panelU is 0.55.
		float ndcX = direction.x / (-direction.z * tanHalf * aspect);
		float ndcY = direction.y / (-direction.z * tanHalf);

		float panelU = ndcX * 0.5f + 0.5f;
		// V is flipped because frame y grows downward while ndcY grows upward.
		float panelV = 0.5f - ndcY * 0.5f;
		double screenX = frame.x + panelU * frame.width;
		double screenY = frame.y + panelV * frame.height;
		return new class_243(screenX, screenY, 0.0);
	}

	/**
	 * Whether the mouse is near the star's center in the frame.
	 */
	public static boolean isNearStarOnScreen(BigStarSettings star, SkyDragFrame frame, double mouseX, double mouseY, double radiusPx) {
		class_243 center = projectToScreen(star, frame);
		if (center == null) return false;
		double dx = mouseX - center.field_1352;
		double dy = mouseY - center.field_1351;
		// Compares squared distances, so no square root is needed.
		return dx * dx + dy * dy <= radiusPx * radiusPx;
	}

	private static Vector3f rayDirectionInFrame(double mouseX, double mouseY, SkyDragFrame frame, class_310 client) {
		double[] clamped = frame.clamp(mouseX, mouseY);
		// Clamping keeps the ray inside the frame, so dragging past an edge moves the star along
		// that edge.
		float panelU = class_3532.method_15363((float) ((clamped[0] - frame.x) / frame.width), 0.0f, 1.0f);
		float panelV = class_3532.method_15363((float) ((clamped[1] - frame.y) / frame.height), 0.0f, 1.0f);

		class_4184 camera = client.field_1773.method_19418();
		float fovY = client.field_1690.method_41808().method_41753() * ((float) Math.PI / 180f);
		float aspect = frame.width / (float) Math.max(1, frame.height);
		float tanHalf = (float) Math.tan(fovY * 0.5);

		float ndcX = (panelU - 0.5f) * 2.0f;
		float ndcY = (0.5f - panelV) * 2.0f;
		Vector3f direction = new Vector3f(ndcX * tanHalf * aspect, ndcY * tanHalf, -1.0f);
		if (direction.lengthSquared() < 1.0e-6f) return null;
		direction.normalize();
		// Applying the camera rotation turns the camera-space ray into a world direction.
		camera.method_23767().transform(direction);
		return direction;
	}
}
