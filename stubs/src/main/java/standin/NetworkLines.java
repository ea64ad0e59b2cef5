// Stand-in host line `morphs`: each player's morph as the server holds it and as the local client holds it.
package standin;

import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_742;

public final class NetworkLines {
    private NetworkLines() {}

    public static void morphs(Host host) {
        for (class_3222 player : host.players()) {
            String name = player.method_7334().getName();
            class_742 seen = host.client.field_1687.method_18456().stream().filter(p -> p.method_7334().getName().equals(name)).findFirst().orElse(null);
            String anim = MorphAnimationController.getCurrentAnimation(name);
            System.out.println(name + " (" + ((class_3218) player.method_37908()).name + "): server " + describe(PlayerMorphData.get(player))
                    + " | client " + (seen == null ? "-" : describe(PlayerMorphData.get(seen)) + (anim == null ? "" : " playing " + anim)));
        }
    }

    private static String describe(PlayerMorphData d) {
        return d.isMorphed() ? d.getMorphModel() + " layers=" + d.getLayerNames() + " textures=" + d.getLayerTextures() + " anims='" + d.getCustomAnimationFile() + "'" : "unmorphed";
    }
}
