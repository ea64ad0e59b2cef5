// Test boot: applies the mod's mixins once per JUnit session, before any test (or Minecraft) class loads.
package standin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;
import standin.mixin.MixinBoot;

public class TestBoot implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) { MixinBoot.boot(); }
}
