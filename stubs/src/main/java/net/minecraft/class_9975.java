// Stand-in for Minecraft 1.21.11's SkyRendering (class_9975), shaped as the real one is where
// Beautiful Stars' mixin hooks in: the star buffer and its index count, the method that builds the
// buffer, the one that draws it, and the one that places the sun, moon and stars in the sky.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class class_9975 {
    private static final int STAR_COUNT = 1500;

    /** The star buffer. */
    private final GpuBuffer field_53145;
    /** Its index count. */
    private int field_58198;

    /**
     * Both arguments are ignored and only the star buffer is built, unlike the game's
     * SkyRendering, which also sets up the sun, moon and other sky buffers here.
     */
    public class_9975(class_1060 textureManager, class_11697 atlasManager) {
        this.field_53145 = method_65233();
    }

    /** Builds the plain star field: small quads at random directions, 100 blocks out, facing the middle. */
    private GpuBuffer method_65233() {
        class_5819 random = class_5819.method_43049(10842L);
        try (class_9799 allocator = class_9799.method_72201(class_290.field_1592.getVertexSize() * STAR_COUNT * 4)) {
            class_287 builder = new class_287(allocator, VertexFormat.class_5596.field_27382, class_290.field_1592);
            for (int i = 0; i < STAR_COUNT; i++) {
                Vector3f direction = new Vector3f(random.method_43057() - 0.5F, random.method_43057() - 0.5F,
                        random.method_43057() - 0.5F);
                // Each quad here keeps one edge level; the game also spins every star by a random
                // angle about its direction, so it draws one more number per star and its field
                // differs.
                float half = 0.15F + random.method_43057() * 0.1F;
                if (direction.lengthSquared() < 1.0E-4F || direction.lengthSquared() > 0.25F) {
                    continue;
                }
                direction.normalize();
                Vector3f side = new Vector3f(direction).cross(0.0F, 1.0F, 0.0F);
                if (side.lengthSquared() < 1.0E-4F) {
                    side.set(1.0F, 0.0F, 0.0F);
                }
                side.normalize(half);
                Vector3f up = side.cross(direction, new Vector3f());
                Vector3f center = direction.mul(100.0F);
                builder.method_60830(new Vector3f(center).sub(side).sub(up));
                builder.method_60830(new Vector3f(center).add(side).sub(up));
                builder.method_60830(new Vector3f(center).add(side).add(up));
                builder.method_60830(new Vector3f(center).sub(side).add(up));
            }
            try (class_9801 built = builder.method_60800()) {
                field_58198 = built.indexCount();
                return RenderSystem.getDevice().createBuffer(() -> "Stars vertex buffer", 40, built.method_60818());
            }
        }
    }

    /** Draws the star buffer at the given brightness. */
    private void method_62310(float brightness, class_4587 matrices) {
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.mul(matrices.method_23760().method_23761());
        RenderSystem.class_5590 quadIndices = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
        GpuBuffer indices = quadIndices.method_68274(field_58198);
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().method_71106(modelView,
                new Vector4f(brightness, brightness, brightness, brightness), new Vector3f(), new Matrix4f());
        class_276 target = class_310.method_1551().method_1522();
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Stars",
                target.method_71639(), OptionalInt.empty(), target.method_71640(), OptionalDouble.empty())) {
            pass.setPipeline(class_10799.field_56877);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, field_53145);
            pass.setIndexBuffer(indices, quadIndices.method_31924());
            pass.drawIndexed(0, 0, field_58198, 1);
        }
        modelView.popMatrix();
    }

    /**
     * Places the sky's bodies: a push for the sky, one each for the sun and the moon (which the
     * stand-in does not draw), and one for the stars, turned about X by starAngle (radians).
     */
    public void method_62307(class_4587 matrices, float sunAngle, float moonAngle, float starAngle,
                             class_12131 moonPhase, float alpha, float starBrightness) {
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-90.0F));
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40714.rotation(sunAngle));
        matrices.method_22909();
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40714.rotation(moonAngle));
        matrices.method_22909();
        if (starBrightness > 0.0F) {
            matrices.method_22903();
            matrices.method_22907(class_7833.field_40714.rotation(starAngle));
            method_62310(starBrightness, matrices);
            matrices.method_22909();
        }
        matrices.method_22909();
    }
}
