/*
 * Edits the big star's settings on local fields and copies them into the shared config on every
 * frame, so the sky preview follows the controls. Each slider is paired with a text field. A guard
 * flag stops the two from re-triggering each other when one updates the other. Slider and text
 * edits only mark the config dirty. The file is written on mouse release, when the screen closes,
 * or before the position editor opens, while the on/off toggle saves at once. While a slider is
 * dragged, every other widget and the panel are hidden.
 */
package com.welterex.realisticstars.screen;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsConfig;

import java.util.function.DoubleConsumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Settings screen for the big star. */
public final class BigStarConfigScreen extends class_437 {

    private final class_437 parent;
    private final StarsConfig config;

    /**
     * Working copies of the settings, filled once from the config by loadStateIfNeeded and pushed
     * back by applyToConfig.
     */
    private boolean enabled;
    private float brightness;
    private float twinkle;
    private float size;
    private float spin;
    /**
     * Lets method_25426 run again, for example after coming back from the position editor, without
     * overwriting values already edited here.
     */
    private boolean stateLoaded;

    private class_2561 status = class_2561.method_43473();
    private boolean hideUiWhileSliderDrag;
    /**
     * Set only while the left button is held on a slider, and compared by identity in
     * updateWidgetVisibilityForSliderDrag.
     */
    private class_357 activeDraggedSlider;
    /**
     * True when edits have reached the config object but not the saved file; cleared by
     * flushDirty.
     */
    private boolean dirty;
    /**
     * Guard that is true while code writes into a text field, so the field's change listener does
     * not feed the text back into its slider.
     */
    private boolean updatingSliderFields;

    public BigStarConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.realisticstars.bigstar.title"));
        this.parent = parent;
        this.config = RealisticStarsClient.getConfig();
    }

    @Override
    protected void method_25426() {
        RealisticStarsClient.setBigStarPreviewActive(true);
        method_37067();
        loadStateIfNeeded();

        final int contentWidth = 300;
        int left = (this.field_22789 - contentWidth) / 2;
        int y = Math.max(12, (this.field_22790 - 248) / 2);
        int half = (contentWidth - 6) / 2;
        // 300 / 10 = 30, which is inside the 24..36 clamp, so the field is 30 wide, the slider
        // starts at left + 36 and is 264 wide.
        int sliderFieldW = Math.max(24, Math.min(36, contentWidth / 10));
        int sliderGap = 6;
        int sliderX = left + sliderFieldW + sliderGap;
        int sliderW = contentWidth - sliderFieldW - sliderGap;

        // The toggle relabels itself, saves at once instead of waiting for a release, and
        // invalidates geometry because turning the star on or off changes what is built.
        method_37063(class_4185.method_46430(toggleLabel(), b -> {
            enabled = !enabled;
            b.method_25355(toggleLabel());
            applyToConfig();
            saveLive(true);
            RealisticStarsClient.invalidateStarGeometry();
        }).method_46434(left, y, contentWidth, 20).method_46431());
        y += 24;

        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 3.0, brightness,
                "screen.realisticstars.bigstar.brightness", v -> brightness = (float) v);
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 1.0, twinkle,
                "screen.realisticstars.bigstar.twinkle", v -> twinkle = (float) v);
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 2.0, 40.0, size,
                "screen.realisticstars.bigstar.size", v -> {
                    size = (float) v;
                    RealisticStarsClient.invalidateStarGeometry();
                });
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 360.0, spin,
                "screen.realisticstars.bigstar.spin", v -> spin = (float) v);

        y += 8;
        method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.realisticstars.bigstar.edit_position"),
                        b -> openPositionEditor())
                .method_46434(left, y, contentWidth, 20).method_46431());
        y += 28;
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"),
                        b -> closeScreen())
                .method_46434(left, y, half, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> closeScreen())
                .method_46434(left + half + 6, y, half, 20).method_46431());
    }

    /**
     * Flushes and saves first, so the editor starts from the saved state, and passes this screen
     * as the one to return to.
     */
    private void openPositionEditor() {
        flushDirty();
        applyToConfig();
        RealisticStarsClient.saveConfig();
        class_310.method_1551().method_1507(new BigStarPositionEditScreen(this, config));
    }

    private class_2561 toggleLabel() {
        return class_2561.method_43471(enabled
                        ? "screen.realisticstars.bigstar.on"
                        : "screen.realisticstars.bigstar.off")
                .method_27694(style -> style.method_36139(enabled ? 0x55AAFF : 0xFF5555));
    }

    /**
     * Adds a text field and a slider on one 20-high row and returns y + 24, the top of the next
     * row.
     */
    private int addSliderRow(int left, int y, int sliderFieldW, int sliderX, int sliderW,
                             double min, double max, double current,
                             String key, DoubleConsumer setter) {
        class_342 field = method_37063(new class_342(field_22793, left, y, sliderFieldW, 20, class_2561.method_43473()));
        // Limits the text to 7 characters.
        field.method_1880(7);
        ValueSlider slider = method_37063(new ValueSlider(sliderX, y, sliderW, 20,
                min, max, current, key) {
            @Override
            protected void onValueChanged(double value) {
                setter.accept(value);
            }
        });
        slider.bindField(field);
        // Typing drives the slider, but text written by setSliderFieldText is ignored because the
        // guard is set at that moment.
        field.method_1863(text -> {
            if (!updatingSliderFields) {
                slider.applyFromField(text);
            }
        });
        return y + 24;
    }

    private void loadStateIfNeeded() {
        if (stateLoaded) {
            return;
        }
        BigStarSettings b = bigStar();
        enabled = b.enabled;
        brightness = b.brightness;
        twinkle = b.twinkle;
        size = b.size;
        spin = b.spin;
        stateLoaded = true;
    }

    /**
     * Creates the settings object if it is missing and sanitizes it on every access, so callers
     * always get a non-null, sanitized object.
     */
    private BigStarSettings bigStar() {
        if (config.bigStar == null) {
            config.bigStar = new BigStarSettings();
        }
        config.bigStar.sanitize();
        return config.bigStar;
    }

    /**
     * Sanitizing may change the config copy, but the screen's local fields keep their own values.
     */
    private void applyToConfig() {
        BigStarSettings b = bigStar();
        b.enabled = enabled;
        b.brightness = brightness;
        b.twinkle = twinkle;
        b.size = size;
        b.spin = spin;
        b.sanitize();
    }

    /**
     * With persist true the config is written now; with false it is only marked dirty and written
     * later by flushDirty.
     */
    private void saveLive(boolean persist) {
        applyToConfig();
        if (persist) {
            flushDirty();
            RealisticStarsClient.saveConfig();
        } else {
            dirty = true;
        }
        status = class_2561.method_43471("screen.realisticstars.status.applied");
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Runs every frame, so the live preview always reflects the current local values.
        applyToConfig();
        updateWidgetVisibilityForSliderDrag();
        int w = 300;
        // The panel and header are drawn unless a slider drag is in progress.
        boolean showChrome = !hideUiWhileSliderDrag || activeDraggedSlider == null;
        UiStyle.PanelBounds panel = showChrome
                ? UiStyle.drawAutoPanel(g, this.method_25396(), 14, w, 0)
                : null;
        super.method_25394(g, mouseX, mouseY, delta);
        UiStyle.drawWidgetHighlights(g, this.method_25396(), mouseX, mouseY);
        if (showChrome && panel != null) {
            UiStyle.drawPanelHeader(g, this.field_22793, panel, this.field_22785, null);
        }
        // The status line is drawn only when it has text and no slider drag is active.
        if (!hideUiWhileSliderDrag && !status.getString().isEmpty()) {
            int left = (this.field_22789 - w) / 2;
            g.method_25294(left, this.field_22790 - 16, left + w, this.field_22790 - 6, 0xAA000000);
            UiStyle.drawCenteredTextWithShadow(g, this.field_22793, status,
                    left + w / 2, this.field_22790 - 14, 0xFFFFFFFF);
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        UiStyle.drawScreenBackdrop(g, this.field_22789, this.field_22790);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only a left press on a visible slider starts hide mode; the press is still passed to
        // super so the slider receives it.
        if (click.method_74245() == 0 && findSliderAt(click.comp_4798(), click.comp_4799()) != null) {
            hideUiWhileSliderDrag = true;
            activeDraggedSlider = findSliderAt(click.comp_4798(), click.comp_4799());
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any left release ends hide mode and writes pending slider edits, so a whole drag causes
        // one save.
        if (click.method_74245() == 0) {
            hideUiWhileSliderDrag = false;
            activeDraggedSlider = null;
            flushDirty();
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        closeScreen();
    }

    /**
     * Turns off the preview, saves pending edits and forces a geometry rebuild before going back
     * to the parent screen; Back, Done and closing all use this path.
     */
    private void closeScreen() {
        RealisticStarsClient.setBigStarPreviewActive(false);
        flushDirty();
        RealisticStarsClient.invalidateStarGeometry();
        class_310.method_1551().method_1507(parent);
    }

    private class_357 findSliderAt(double mouseX, double mouseY) {
        for (class_364 child : this.method_25396()) {
            // Checks the visibility flag, so sliders hidden during a drag cannot be picked.
            if (child instanceof class_357 s && s.field_22764 && s.method_25405(mouseX, mouseY)) {
                return s;
            }
        }
        return null;
    }

    private void updateWidgetVisibilityForSliderDrag() {
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_339 w) {
                // Shows every widget when not dragging; while dragging, only the widget that is
                // the active slider stays visible.
                w.field_22764 = !hideUiWhileSliderDrag || w == activeDraggedSlider;
            }
        }
    }

    private void flushDirty() {
        if (dirty) {
            RealisticStarsClient.saveConfig();
            dirty = false;
        }
    }

    private void setSliderFieldText(class_342 field, String text) {
        // The field is null while the slider's constructor runs, because bindField has not been
        // called yet.
        if (field == null || updatingSliderFields) {
            return;
        }
        updatingSliderFields = true;
        field.method_1852(text);
        updatingSliderFields = false;
    }

    /**
     * Accepts a comma as the decimal mark, so "1,5" parses as 1.5 and is clamped to min..max;
     * blank or unparsable text returns the fallback.
     */
    private double parseField(String text, double fallback, double min, double max) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        try {
            return class_3532.method_15350(Double.parseDouble(text.trim().replace(',', '.')), min, max);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Maps the slider's 0..1 position onto min..max and keeps the label and the bound text field
     * showing the value with two decimals.
     */
    private abstract class ValueSlider extends class_357 {
        private final double min;
        private final double max;
        private final String key;
        private class_342 valueField;

        protected ValueSlider(int x, int y, int width, int height,
                              double min, double max, double current, String key) {
            super(x, y, width, height, class_2561.method_43473(), valueFromCurrent(min, max, current));
            this.min = min;
            this.max = max;
            this.key = key;
            method_25346();
        }

        void bindField(class_342 field) {
            this.valueField = field;
            method_25346();
        }

        @Override
        protected void method_25346() {
            double current = getCurrentValue();
            method_25355(class_2561.method_43469(key, String.format("%.2f", current)));
            setSliderFieldText(valueField, String.format("%.2f", current));
        }

        @Override
        protected void method_25344() {
            onValueChanged(getCurrentValue());
            saveLive(false);
            method_25346();
        }

        void applyFromField(String text) {
            // The field keeps the text being typed; only the slider follows it.
            updatingSliderFields = true;
            double next = parseField(text, getCurrentValue(), min, max);
            setCurrentValue(next);
            onValueChanged(getCurrentValue());
            saveLive(false);
            method_25346();
            updatingSliderFields = false;
        }

        private double getCurrentValue() {
            // With size (min 2, max 40) and position 0.5, the value is 2 + 0.5 * 38 = 21.
            return class_3532.method_15350(min + this.field_22753 * (max - min), min, max);
        }

        private void setCurrentValue(double current) {
            this.field_22753 = valueFromCurrent(min, max, current);
            method_25346();
        }

        private static double valueFromCurrent(double min, double max, double current) {
            // This is the inverse of getCurrentValue: 21 on 2..40 gives 19 / 38 = 0.5. An empty or
            // inverted range gives 0.
            return max <= min ? 0.0 : class_3532.method_15350((current - min) / (max - min), 0.0, 1.0);
        }

        protected abstract void onValueChanged(double value);
    }
}
