package com.welterex.realisticstars.util;

import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Sky drag frame: tells the preview panel in the middle from the sky area that can be dragged, and draws the border.
 */
public final class SkyDragFrame {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	private final int screenWidth;
	private final int panelWidth;

	public SkyDragFrame(int screenWidth, int screenHeight, int panelWidth) {
		this.screenWidth = screenWidth;
		this.panelWidth = panelWidth;

		// Margins on every side; more at the bottom when there is no preview panel.
		int padX = Math.max(10, screenWidth / 28);
		int padTop = 10;
		int padBottom = panelWidth <= 0 ? 56 : 46;

		this.x = padX;
		this.y = padTop;
		this.width = screenWidth - padX * 2;
		this.height = screenHeight - padTop - padBottom;
	}

	/**
	 * Half-open: the right and bottom edges lie just outside the frame.
	 */
	public boolean contains(double mouseX, double mouseY) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/** The sky can be dragged inside the frame, except over the preview panel. */
	public boolean isDragArea(double mouseX, double mouseY) {
		if (!this.contains(mouseX, mouseY)) return false;
		// The panel is centred horizontally and blocks its whole column of the frame.
		if (this.panelWidth <= 0) return true;
		int panelLeft = (this.screenWidth - this.panelWidth) / 2;
		int panelRight = panelLeft + this.panelWidth;
		return mouseX < panelLeft || mouseX >= panelRight;
	}

	public double[] clamp(double mouseX, double mouseY) {
		// Upper bounds stop one pixel short so the clamped point still passes contains.
		double cx = class_3532.method_15350(mouseX, this.x, this.x + this.width - 1);
		double cy = class_3532.method_15350(mouseY, this.y, this.y + this.height - 1);
		return new double[]{cx, cy};
	}

	public void drawBorder(class_332 context, boolean dragging) {
		// Gold while dragging, translucent white otherwise.
		int outer = dragging ? 0xFFE8C840 : 0xB0FFFFFF;
		int inner = dragging ? 0x60E8C840 : 0x30FFFFFF;
		int x1 = this.x;
		int y1 = this.y;
		int x2 = this.x + this.width;
		int y2 = this.y + this.height;

		// Outer border
		context.method_25294(x1, y1, x2, y1 + 2, outer);
		context.method_25294(x1, y2 - 2, x2, y2, outer);
		context.method_25294(x1, y1, x1 + 2, y2, outer);
		context.method_25294(x2 - 2, y1, x2, y2, outer);
		// Inner border
		context.method_25294(x1 + 2, y1 + 2, x2 - 2, y1 + 3, inner);
		context.method_25294(x1 + 2, y2 - 3, x2 - 2, y2 - 2, inner);
		context.method_25294(x1 + 2, y1 + 2, x1 + 3, y2 - 2, inner);
		context.method_25294(x2 - 3, y1 + 2, x2 - 2, y2 - 2, inner);
	}
}
