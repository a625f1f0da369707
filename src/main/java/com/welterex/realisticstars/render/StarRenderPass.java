/*
 * Names the star subset to draw: static, moving, freeze or all.
 */
package com.welterex.realisticstars.render;

public enum StarRenderPass {
    STATIC,
    MOVING,
    FREEZE,
    ALL
}
