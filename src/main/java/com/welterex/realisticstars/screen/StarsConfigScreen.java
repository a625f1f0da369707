/*
 * Builds an editor for six star settings, each shown as a row that pairs a text field with a
 * slider editing the same value. Edits go into working float fields. Through each row's setter
 * they may call RealisticStarsClient.invalidateStarGeometry. saveLive(false) then copies them into
 * the shared StarsSettings and marks the screen dirty. flushDirty writes the config only on mouse
 * release, Back, Done or method_25419, so a drag saves once rather than at every step. While a
 * slider is dragged, every other widget, the panel and the status line are hidden.
 */
package com.welterex.realisticstars.screen;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.config.StarsConfig;
import com.welterex.realisticstars.config.StarsSettings;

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

public final class StarsConfigScreen extends class_437 {
    private final class_437 parent;
    private final StarsConfig config;

    /**
     * Working copies of the settings, with staticRatio kept as a 0–1 fraction; method_25426 builds
     * the rows from these rather than from the config.
     */
    private float amount;
    private float brightness;
    private float twinkle;
    private float size;
    private float staticRatio;
    private float bigStarFreezeDegrees;
    /**
     * Guards loadStateIfNeeded so a second method_25426 run keeps the working values instead of
     * reloading them.
     */
    private boolean stateLoaded;
    private class_2561 status = class_2561.method_43473();
    /**
     * Drag mode is set by a button-0 press on a visible slider and cleared by any button-0
     * release.
     */
    private boolean hideUiWhileSliderDrag;
    private class_357 activeDraggedSlider;
    /**
     * True when the settings were changed in memory but RealisticStarsClient.saveConfig has not
     * run since.
     */
    private boolean dirty;
    /**
     * Re-entrancy guard between a field's change listener and the slider code that rewrites that
     * field's text.
     */
    private boolean updatingSliderFields;

    public StarsConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.realisticstars.stars.title"));
        this.parent = parent;
        this.config = RealisticStarsClient.getConfig();
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        loadStateIfNeeded();

        int contentWidth = 330;
        int left = (this.field_22789 - contentWidth) / 2;
        // Centres a block about 232 px tall but keeps it at least 12 px from the top; for a height
        // of 240, (240-232)/2 = 4 is raised to 12.
        int y = Math.max(12, (this.field_22790 - 232) / 2);
        // Two buttons side by side with a 6 px gap: (330-6)/2 = 162 each.
        int half = (contentWidth - 6) / 2;

        // 330/10 = 33 lies inside [24, 36], so the field is 33 px wide, the slider starts 39 px
        // from left and is 330-33-6 = 291 px wide.
        int sliderFieldW = Math.max(24, Math.min(36, contentWidth / 10));
        int sliderGap = 6;
        int sliderX = left + sliderFieldW + sliderGap;
        int sliderW = contentWidth - sliderFieldW - sliderGap;

        // Only the amount row uses integerValue, so its label and field show whole numbers and
        // typed text is rounded.
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 1500.0, amount,
            "screen.realisticstars.stars.amount", true, v -> {
                amount = (float) v;
                RealisticStarsClient.invalidateStarGeometry();
            });

        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 2.0, brightness,
            "screen.realisticstars.stars.brightness", false, v -> brightness = (float) v);
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 1.0, twinkle,
            "screen.realisticstars.stars.twinkle", false, v -> twinkle = (float) v);
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.5, 3.0, size,
            "screen.realisticstars.stars.size", false, v -> {
                size = (float) v;
                RealisticStarsClient.invalidateStarGeometry();
            });
        // The slider works in percent while the stored value is a fraction: 0.25 is shown as 25,
        // and a slider value of 40 stores 0.4.
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 0.0, 100.0, staticRatio * 100.0,
            "screen.realisticstars.stars.static_ratio", false, v -> {
                staticRatio = (float) (v / 100.0);
                RealisticStarsClient.invalidateStarGeometry();
            });
        y = addSliderRow(left, y, sliderFieldW, sliderX, sliderW, 2.0, 90.0, bigStarFreezeDegrees,
            "screen.realisticstars.stars.freeze_radius", false, v -> {
                bigStarFreezeDegrees = (float) v;
                RealisticStarsClient.invalidateStarGeometry();
            });

        // Leaves a 28 px gap below the last row, whose y already includes its own 24 px step.
        y += 28;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"),
            b -> {
                flushDirty();
                class_310.method_1551().method_1507(parent);
            })
            .method_46434(left, y, half, 20).method_46431());
        // From the hub, "Done" closes all config screens.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"),
            b -> {
                flushDirty();
                // A null target is passed when this screen was opened from the hub; otherwise the
                // parent screen is passed, as Back does.
                class_310.method_1551().method_1507(parent instanceof StarsHubScreen ? null : parent);
            })
            .method_46434(left + half + 6, y, half, 20).method_46431());
    }

    /**
     * Adds one row and returns the y for the next row, 24 px lower. bindField runs after the
     * slider exists, so the slider writes its starting value into the field before the field's
     * change listener is attached.
     */
    private int addSliderRow(int left, int y, int sliderFieldW, int sliderX, int sliderW,
                             double min, double max, double current, String key,
                             boolean integerValue, DoubleConsumer setter) {
        class_342 field = this.method_37063(new class_342(this.field_22793, left, y, sliderFieldW, 20, class_2561.method_43473()));
        field.method_1880(7);

        StarsSlider slider = this.method_37063(new StarsSlider(sliderX, y, sliderW, 20, min, max, current, key, integerValue) {
            @Override
            protected void onValueChanged(double value) {
                setter.accept(value);
            }
        });
        slider.bindField(field);

        // Text changes made by setSliderFieldText or during applyFromField are ignored here. Only
        // other edits move the slider.
        field.method_1863(v -> {
            if (!updatingSliderFields) {
                slider.applyFromField(v);
            }
        });

        return y + 24;
    }

    private void loadStateIfNeeded() {
        if (stateLoaded) return;
        // Reads through stars(), so the working copies start from sanitized values.
        StarsSettings s = stars();
        amount = s.amount;
        brightness = s.brightness;
        twinkle = s.twinkle;
        size = s.size;
        staticRatio = s.staticRatio;
        bigStarFreezeDegrees = s.bigStarFreezeDegrees;
        stateLoaded = true;
    }

    /**
     * Creates default settings if none exist and sanitizes them on every call. Readers and writers
     * therefore never see a null or unsanitized StarsSettings.
     */
    private StarsSettings stars() {
        if (config.stars == null) config.stars = new StarsSettings();
        config.stars.sanitize();
        return config.stars;
    }

    /**
     * Copies all six working values into the settings and sanitizes them. With persist true it
     * saves at once; otherwise it only marks the screen dirty for flushDirty. Either way the
     * status line shows the applied message.
     */
    private void saveLive(boolean persist) {
        StarsSettings s = stars();
        s.amount = amount;
        s.brightness = brightness;
        s.twinkle = twinkle;
        s.size = size;
        s.staticRatio = staticRatio;
        s.bigStarFreezeDegrees = bigStarFreezeDegrees;
        s.sanitize();
        if (persist) {
            flushDirty();
            RealisticStarsClient.saveConfig();
        } else {
            dirty = true;
        }
        status = class_2561.method_43471("screen.realisticstars.status.applied");
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        updateWidgetVisibilityForSliderDrag();
        // Visibility is updated first, so drawAutoPanel and the highlights below only see the
        // widgets left visible during a drag.
        boolean showChrome = !hideUiWhileSliderDrag || activeDraggedSlider == null;
        UiStyle.PanelBounds panel = showChrome
            ? UiStyle.drawAutoPanel(context, this.method_25396(), 14, 360, 0)
            : null;
        super.method_25394(context, mouseX, mouseY, delta);
        UiStyle.drawWidgetHighlights(context, this.method_25396(), mouseX, mouseY);
        if (showChrome && panel != null) UiStyle.drawPanelHeader(context, this.field_22793, panel, this.field_22785, null);
        // Draws a 330 px status strip near the bottom edge, with the text centred at left + 165.
        if (!hideUiWhileSliderDrag && !status.getString().isEmpty()) {
            int left = (this.field_22789 - 330) / 2;
            context.method_25294(left, this.field_22790 - 16, left + 330, this.field_22790 - 6, 0xAA000000);
            UiStyle.drawCenteredTextWithShadow(context, this.field_22793, status, left + 165, this.field_22790 - 14, 0xFFFFFFFF);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        UiStyle.drawScreenBackdrop(context, this.field_22789, this.field_22790);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Drag mode only starts when the left-button press lands on a visible slider. The event is
        // still passed on so the slider itself handles the press.
        if (click.method_74245() == 0 && findSliderAt(click.comp_4798(), click.comp_4799()) != null) {
            hideUiWhileSliderDrag = true;
            activeDraggedSlider = findSliderAt(click.comp_4798(), click.comp_4799());
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Ending the drag here also writes any changes it made, in one save.
        if (click.method_74245() == 0) {
            hideUiWhileSliderDrag = false;
            activeDraggedSlider = null;
            flushDirty();
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        flushDirty();
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Returns the first visible class_357 child under the point, or null. Hidden sliders are
     * skipped, so a press cannot start a drag on them.
     */
    private class_357 findSliderAt(double mouseX, double mouseY) {
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_357 slider && slider.field_22764 && slider.method_25405(mouseX, mouseY)) {
                return slider;
            }
        }
        return null;
    }

    private void updateWidgetVisibilityForSliderDrag() {
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_339 w) {
                // During a drag only the dragged slider stays visible. Once drag mode ends, every
                // widget is shown again on the next render.
                w.field_22764 = !hideUiWhileSliderDrag || w == activeDraggedSlider;
            }
        }
    }

    /**
     * Does nothing unless saveLive(false) has marked the screen dirty, so repeated calls save at
     * most once per change.
     */
    private void flushDirty() {
        if (!dirty) return;
        RealisticStarsClient.saveConfig();
        dirty = false;
    }

    private void setSliderFieldText(class_342 field, String text) {
        // While the guard is already set, the field is left as it is, which is how applyFromField
        // keeps the user's typed text.
        if (field == null || updatingSliderFields) return;
        updatingSliderFields = true;
        field.method_1852(text);
        updatingSliderFields = false;
    }

    /**
     * Blank or unparseable text yields the fallback. A comma is read as a decimal point, integer
     * rows are rounded, and the result is clamped: for size, "1,5" gives 1.5, "5" gives 3.0 and
     * "abc" gives the current value.
     */
    private double parseSliderField(String text, double fallback, double min, double max, boolean fractional) {
        if (text == null || text.isBlank()) return fallback;
        try {
            double value = Double.parseDouble(text.trim().replace(',', '.'));
            if (!fractional) value = Math.round(value);
            return class_3532.method_15350(value, min, max);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Maps its 0–1 position field_22753 onto [min, max]. Each row supplies onValueChanged to write
     * the mapped value back into its working field.
     */
    private abstract class StarsSlider extends class_357 {
        private final double min;
        private final double max;
        private final String key;
        private final boolean integerValue;
        private class_342 valueField;

        protected StarsSlider(int x, int y, int width, int height, double min, double max, double current,
                              String key, boolean integerValue) {
            // valueFromCurrent is static because min and max are not yet assigned when the
            // superclass constructor receives the normalized position.
            super(x, y, width, height, class_2561.method_43473(), valueFromCurrent(min, max, current));
            this.min = min;
            this.max = max;
            this.key = key;
            this.integerValue = integerValue;
            // valueField is still null here, so only the label is set; setSliderFieldText returns
            // early on null.
            method_25346();
        }

        void bindField(class_342 field) {
            this.valueField = field;
            method_25346();
        }

        @Override
        protected void method_25346() {
            double current = getCurrentValue();
            // An integer row rounds, so 742.6 shows as "743". Other rows show two decimals
            // formatted in the default locale; parseSliderField's comma handling lets such text
            // parse back.
            String valueText = integerValue
                ? Integer.toString((int) Math.round(current))
                : String.format("%.2f", current);
            this.method_25355(class_2561.method_43469(key, valueText));
            setSliderFieldText(valueField, valueText);
        }

        @Override
        protected void method_25344() {
            // Runs the row's setter and marks the screen dirty before refreshing the label and
            // field.
            onValueChanged(getCurrentValue());
            saveLive(false);
            method_25346();
        }

        void applyFromField(String text) {
            // The field keeps the text being typed; only the slider follows it.
            updatingSliderFields = true;
            // Unparseable text falls back to the current value, so the slider stays put.
            double next = parseSliderField(text, getCurrentValue(), min, max, !integerValue);
            setCurrentValue(next);
            onValueChanged(getCurrentValue());
            saveLive(false);
            method_25346();
            // The guard is cleared only after method_25346 has run, so its field update is
            // skipped.
            updatingSliderFields = false;
        }

        private double getCurrentValue() {
            // Position 0.4 on the size row gives 0.5 + 0.4 × (3.0 - 0.5) = 1.5.
            return class_3532.method_15350(min + this.field_22753 * (max - min), min, max);
        }

        private void setCurrentValue(double current) {
            this.field_22753 = valueFromCurrent(min, max, current);
            method_25346();
        }

        private static double valueFromCurrent(double min, double max, double current) {
            // Inverse of getCurrentValue: 1.5 on [0.5, 3.0] gives 0.4. An empty or inverted range
            // gives 0 instead of dividing by zero or a negative span.
            return max <= min ? 0.0 : class_3532.method_15350((current - min) / (max - min), 0.0, 1.0);
        }

        protected abstract void onValueChanged(double value);
    }
}
