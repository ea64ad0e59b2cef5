// Stand-in for the host program (Minecraft with Fabric Loader): applies the mod's mixins, then starts the Host and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import standin.mixin.MixinBoot;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        // Mixins must be in place before any Minecraft class loads, so Host is only touched afterwards.
        MixinBoot.boot();
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            if (!host.handle(line.trim())) break;
            System.out.print("> ");
            System.out.flush();
        }
        host.stop();
    }
}
