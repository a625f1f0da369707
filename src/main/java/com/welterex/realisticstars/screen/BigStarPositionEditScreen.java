/*
 * Lets the big star's sky direction be picked by dragging inside a frame while the sky stays
 * visible behind the screen. The constructor records the starting enabled flag and direction so
 * Cancel can restore them. The screen forces the star on and writes each new direction straight
 * into the shared config. During a drag it only requests a geometry rebuild; on release it
 * rebuilds immediately and saves. Done, Cancel and closing all save the config and return to the
 * screen that opened this one.
 */
package com.welterex.realisticstars.screen;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsConfig;
import com.welterex.realisticstars.util.SkyDragFrame;
import com.welterex.realisticstars.util.SkyPositionPicker;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Lets the big star be dragged to a new position in the sky. */
public final class BigStarPositionEditScreen extends class_437 {
    private final class_437 returnTo;
    private final StarsConfig config;
    private float dirX;
    private float dirY;
    private float dirZ;
    private boolean dragging;
    private SkyDragFrame frame;
    private int frameScreenWidth;
    private boolean dirty;
    /**
     * Snapshot taken before loadDirection forces the star on, so Cancel also restores an
     * originally disabled star.
     */
    private final boolean startEnabled;
    private final float startDirX;
    private final float startDirY;
    private final float startDirZ;

    public BigStarPositionEditScreen(class_437 returnTo, StarsConfig config) {
        super(class_2561.method_43471("screen.realisticstars.bigstar.position.title"));
        this.returnTo = returnTo;
        this.config = config;
        BigStarSettings b = bigStar();
        startEnabled = b.enabled;
        startDirX = b.dirX;
        startDirY = b.dirY;
        startDirZ = b.dirZ;
    }

    @Override
    protected void method_25426() {
        RealisticStarsClient.setBigStarPreviewActive(true);
        loadDirection();
        applyLiveDirection();
        int w = 160;
        int x = (this.field_22789 - w) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> finish(true))
                .method_46434(x, this.field_22790 - 32, w, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> finish(false))
                .method_46434(x, this.field_22790 - 56, w, 20).method_46431());
    }

    private SkyDragFrame dragFrame() {
        // The frame is cached and rebuilt only when the screen width differs from the width it was
        // built for.
        if (frame == null || frameScreenWidth != this.field_22789) {
            frame = new SkyDragFrame(this.field_22789, this.field_22790, 0);
            frameScreenWidth = this.field_22789;
        }
        return frame;
    }

    private void loadDirection() {
        BigStarSettings b = bigStar();
        // Forces the star on so it can be seen while it is being positioned.
        b.enabled = true;
        b.sanitize();
        dirX = b.dirX;
        dirY = b.dirY;
        dirZ = b.dirZ;
    }

    private BigStarSettings bigStar() {
        if (config.bigStar == null) {
            config.bigStar = new BigStarSettings();
        }
        config.bigStar.sanitize();
        return config.bigStar;
    }

    private void applyLiveDirection() {
        BigStarSettings b = bigStar();
        b.dirX = dirX;
        b.dirY = dirY;
        b.dirZ = dirZ;
        b.enabled = true;
        b.sanitize();
        // Sanitizing may adjust the direction, so it is read back to keep the local copy equal to
        // the config.
        dirX = b.dirX;
        dirY = b.dirY;
        dirZ = b.dirZ;
    }

    private void updatePosition(double mx, double my) {
        SkyDragFrame currentFrame = dragFrame();
        // Points outside the frame are ignored and leave the direction unchanged.
        if (!currentFrame.contains(mx, my)) {
            return;
        }
        BigStarSettings b = bigStar();
        SkyPositionPicker.updateBigStarInFrame(mx, my, currentFrame, b);
        dirX = b.dirX;
        dirY = b.dirY;
        dirZ = b.dirZ;
        applyLiveDirection();
        // A deferred rebuild request during the drag; the immediate rebuild and the save wait for
        // the release.
        RealisticStarsClient.requestStarGeometryRebuild();
        dirty = true;
    }

    private void finish(boolean save) {
        if (save) {
            applyLiveDirection();
        } else {
            // Cancel puts back the snapshot from the constructor; both paths then rebuild and
            // save, so the saved file matches what is shown.
            BigStarSettings b = bigStar();
            b.enabled = startEnabled;
            b.dirX = startDirX;
            b.dirY = startDirY;
            b.dirZ = startDirZ;
        }
        RealisticStarsClient.requestStarGeometryRebuildNow();
        RealisticStarsClient.saveConfig();
        dirty = false;
        RealisticStarsClient.setBigStarPreviewActive(false);
        class_310.method_1551().method_1507(returnTo);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Runs every frame, so the config keeps the local direction and the enabled flag stays
        // forced on while this screen is open.
        applyLiveDirection();
        dragFrame().drawBorder(graphics, dragging);
        graphics.method_27534(this.field_22793, class_2561.method_43471("screen.realisticstars.bigstar.position.hint"),
                this.field_22789 / 2, 18, 0xFFFFFFFF);
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // No backdrop, so the sky stays visible.
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0 && dragFrame().contains(click.comp_4798(), click.comp_4799())) {
            dragging = true;
            updatePosition(click.comp_4798(), click.comp_4799());
            // Presses inside the frame are consumed and not passed to super.
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (dragging && click.method_74245() == 0) {
            updatePosition(click.comp_4798(), click.comp_4799());
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Saves once per drag, and only if the drag actually moved the star.
        if (click.method_74245() == 0 && dragging) {
            dragging = false;
            if (dirty) {
                RealisticStarsClient.requestStarGeometryRebuildNow();
                RealisticStarsClient.saveConfig();
                dirty = false;
            }
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        // Closing the screen keeps the new position, the same as pressing Done.
        finish(true);
    }
}
