/*
 * Provides static drawing helpers shared by the config screens, all drawn through filled
 * rectangles and shadowed text on the given context. drawAutoPanel sizes a bordered panel around
 * the currently visible widgets and returns its bounds, which drawPanelHeader then uses to place a
 * scaled, underlined title. drawWidgetHighlights outlines hovered widgets in a colour that pulses
 * over time.
 */
package com.welterex.realisticstars.screen;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;

public final class UiStyle {
    /**
     * Outer rectangle of a drawn panel, in the same screen coordinates as the widgets.
     */
    public record PanelBounds(int x, int y, int width, int height) {}

    /**
     * Colours are packed ARGB ints, alpha in the top byte.
     */
    private static final int PANEL_BG = 0xCC101010;
    private static final int EDGE_MAIN = 0xFFE5E5E5;
    private static final int EDGE_LIGHT = 0xFFFFBFBF;
    private static final int EDGE_DARK = 0xFFCCCCCC;
    private static final int TEXT_SHADOW = 0xFF000000;

    private UiStyle() {
    }

    public static void drawScreenBackdrop(class_332 context, int width, int height) {
        // Intentionally draws nothing.
    }

    /**
     * Fills the panel, draws a 1 px border, then adds three accent dashes on the top edge at
     * quarter intervals of at least 24 px. For w = 360, seg = 90, so the dashes run from x+86 to
     * x+98, x+174 to x+190, and x+262 to x+278.
     */
    public static void drawPanel(class_332 context, int x, int y, int w, int h) {
        int xe = x + w;
        int ye = y + h;
        context.method_25294(x, y, xe, ye, PANEL_BG);
        context.method_25294(x, y, xe, y + 1, EDGE_MAIN);
        context.method_25294(x, ye - 1, xe, ye, EDGE_MAIN);
        context.method_25294(x, y, x + 1, ye, EDGE_MAIN);
        context.method_25294(x + w - 1, y, xe, ye, EDGE_MAIN);

        int seg = Math.max(24, w / 4);
        context.method_25294(x + seg - 4, y, x + seg + 8, y + 1, EDGE_DARK);
        context.method_25294(x + seg * 2 - 6, y, x + seg * 2 + 10, y + 1, EDGE_LIGHT);
        context.method_25294(x + seg * 3 - 8, y, x + seg * 3 + 8, y + 1, EDGE_DARK);
    }

    /**
     * Returns null and draws nothing when no visible class_339 is among the children. For
     * StarsConfigScreen the 330 px content plus 2 × 14 padding is 358, which is widened to 360 by
     * shifting left 1 px; the extra 14 px on top leaves room for the header.
     */
    public static PanelBounds drawAutoPanel(class_332 context, Iterable<?> children, int padding, int minW, int minH) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Object child : children) {
            if (!(child instanceof class_339 widget) || !widget.field_22764) continue;
            minX = Math.min(minX, widget.method_46426());
            minY = Math.min(minY, widget.method_46427());
            maxX = Math.max(maxX, widget.method_46426() + widget.method_25368());
            maxY = Math.max(maxY, widget.method_46427() + widget.method_25364());
        }
        if (minX == Integer.MAX_VALUE) return null;

        int panelX = minX - padding;
        int panelY = minY - padding - 14;
        int panelW = (maxX - minX) + padding * 2;
        int panelH = (maxY - minY) + padding * 2 + 14;
        if (panelW < minW) {
            int extra = (minW - panelW) / 2;
            panelX -= extra;
            panelW = minW;
        }
        if (panelH < minH) {
            panelH = minH;
        }

        drawPanel(context, panelX, panelY, panelW, panelH);
        return new PanelBounds(panelX, panelY, panelW, panelH);
    }

    public static void drawPanelHeader(class_332 context, class_327 textRenderer, PanelBounds bounds, class_2561 title, class_2561 subtitle) {
        if (bounds == null || textRenderer == null || title == null) return;
        int centerX = bounds.x() + bounds.width() / 2;
        int titleY = bounds.y() + 7;
        // The title's top sits 7 px below the panel top, drawn at 1.35× scale.
        drawScaledCenteredTextWithShadow(context, textRenderer, title, centerX, titleY, 0xFFF2F2F2, 1.35f);
        // The underline width is the scaled title width, so it matches the text as drawn.
        int titleWidth = Math.round(textRenderer.method_27525(title) * 1.35f);
        int barY = titleY + 13;
        // Splitting the width as w/2 on the left and (w+1)/2 on the right keeps odd widths fully
        // covered.
        context.method_25294(centerX - titleWidth / 2, barY, centerX + (titleWidth + 1) / 2, barY + 1, EDGE_MAIN);
        if (subtitle != null && !subtitle.getString().isBlank()) {
            drawCenteredTextWithShadow(context, textRenderer, subtitle, centerX, bounds.y() + 23, 0xFFB0B0B0);
        }
    }

    public static void drawScaledCenteredTextWithShadow(class_332 context, class_327 textRenderer, class_2561 text, int centerX, int y, int color, float scale) {
        // Scales of 1 or below fall back to plain unscaled drawing.
        if (scale <= 1.0f) {
            drawCenteredTextWithShadow(context, textRenderer, text, centerX, y, color);
            return;
        }
        // Coordinates are divided by scale because drawing happens inside the scaled matrix. With
        // centerX 200, scale 1.35 and a 60 px text, drawX = round(148.1 - 30) = 118, which lands
        // at about 159 on screen, and the 81 px text centres on 200.
        int drawX = Math.round(centerX / scale - textRenderer.method_27525(text) / 2.0f);
        int drawY = Math.round(y / scale);
        // The push and pop pair keeps the scale from affecting anything drawn afterwards.
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        drawTextWithShadow(context, textRenderer, text, drawX, drawY, color);
        context.method_51448().popMatrix();
    }

    public static void drawCenteredTextWithShadow(class_332 context, class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        int x = centerX - textRenderer.method_27525(text) / 2;
        drawTextWithShadow(context, textRenderer, text, x, y, color);
    }

    public static void drawTextWithShadow(class_332 context, class_327 textRenderer, class_2561 text, int x, int y, int color) {
        // The black copy is drawn first, 1 px down and right, so the coloured text lands on top of
        // its shadow.
        context.method_51439(textRenderer, text, x + 1, y + 1, TEXT_SHADOW, false);
        context.method_51439(textRenderer, text, x, y, color, false);
    }

    /**
     * Draws a 1 px outline in the pulsing colour around every visible widget that contains the
     * mouse point.
     */
    public static void drawWidgetHighlights(class_332 context, Iterable<?> children, int mouseX, int mouseY) {
        int hover = animatedHoverColor();
        for (Object child : children) {
            if (!(child instanceof class_339 widget) || !widget.field_22764) continue;
            if (!widget.method_25405(mouseX, mouseY)) continue;
            int x = widget.method_46426();
            int y = widget.method_46427();
            int xe = x + widget.method_25368();
            int ye = y + widget.method_25364();
            context.method_25294(x, y, xe, y + 1, hover);
            context.method_25294(x, ye - 1, xe, ye, hover);
            context.method_25294(x, y, x + 1, ye, hover);
            context.method_25294(xe - 1, y, xe, ye, hover);
        }
    }

    private static int animatedHoverColor() {
        // The sine runs over a period of 2π × 280 ≈ 1759 ms, blending from EDGE_DARK to EDGE_LIGHT
        // and back.
        double t = System.currentTimeMillis() / 280.0;
        double blend = (Math.sin(t) + 1.0) * 0.5;
        return mixColor(EDGE_DARK, EDGE_LIGHT, blend);
    }

    /**
     * Interpolates each ARGB channel linearly, with t clamped to [0, 1]. At t = 0.5, red 0xCC and
     * 0xFF give round(229.5) = 230, and green 0xCC and 0xBF give 198.
     */
    private static int mixColor(int from, int to, double t) {
        t = class_3532.method_15363((float) t, 0.0f, 1.0f);
        // The unsigned shift keeps an alpha of 0xFF from sign-extending into a negative value.
        int aa = (from >>> 24) & 0xFF;
        int ar = (from >> 16) & 0xFF;
        int ag = (from >> 8) & 0xFF;
        int ab = from & 0xFF;
        int ba = (to >>> 24) & 0xFF;
        int br = (to >> 16) & 0xFF;
        int bg = (to >> 8) & 0xFF;
        int bb = to & 0xFF;
        int oa = Math.round(aa + (ba - aa) * (float) t);
        int or = Math.round(ar + (br - ar) * (float) t);
        int og = Math.round(ag + (bg - ag) * (float) t);
        int ob = Math.round(ab + (bb - ab) * (float) t);
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }
}
