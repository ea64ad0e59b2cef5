// Stand-in for Fabric Loader's mixin start: applies camorpher.mixins.json to net/minecraft classes as they load.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinBoot {
    private static final Logger LOG = LoggerFactory.getLogger("MixinBoot");
    private static boolean booted;

    /** Call before any net.minecraft class loads; later calls do nothing. */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        var inst = ByteBuddyAgent.install();
        MixinBootstrap.init();
        // The side is always CLIENT here, unlike Fabric Loader, which sets it from the environment
        // it was launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration("camorpher.mixins.json");
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            m.setAccessible(true);
            m.invoke(null, Phase.INIT);
            m.invoke(null, Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        IMixinTransformer t = MixinService.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader l, String name, Class<?> c, ProtectionDomain d, byte[] b) {
                // Minecraft's classes, and the mixins' synthetic inner classes (switch maps), which mixin makes public
                if (name == null || !name.startsWith("net/minecraft/") && !(name.startsWith("me/wellefen/camorpher/mixin/")
                        && (new ClassReader(b).getAccess() & Opcodes.ACC_SYNTHETIC) != 0)) return null;
                try {
                    String n = name.replace('/', '.');
                    return t.transformClassBytes(n, n, b);
                } catch (Throwable e) { // the JVM would drop it silently and load the class unmixed
                    LOG.error("Mixins failed on {}", name, e);
                    return null;
                }
            }
        });
        LOG.info("Mixins ready (camorpher.mixins.json, side CLIENT)");
    }
}
