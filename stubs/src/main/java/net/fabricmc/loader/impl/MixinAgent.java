// Stand-in for Fabric Loader's launcher: a Java agent that puts the jars in the game dir's mods/ on
// the class path, starts the real Mixin with the stand-in service (StubMixinService), adds the mixin
// configs the mods name, and passes Minecraft's classes through the Mixin transformer as they load.
package net.fabricmc.loader.impl;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.jar.JarFile;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        File[] jars = new File("mods").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar));
            }
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        FabricLoader.getInstance().getMixinConfigs().forEach(Mixins::addConfiguration);
        instrumentation.addTransformer(new MixinAgent(StubMixinService.transformerFactory().createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
                            byte[] bytes) {
        // Only Minecraft classes are woven here. Fabric also passes mod classes through Mixin.
        if (className == null || !className.startsWith("net/minecraft/")) {
            return null;
        }
        try {
            String name = className.replace('/', '.');
            return transformer.transformClassBytes(name, name, bytes);
        } catch (Throwable e) {
            // The JVM would load the class unwoven and go on; a mixin that does not apply stops the game.
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
