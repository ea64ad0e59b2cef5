// Stand-in for GeckoLib 4's DataTickets: keys for the extra data an AnimationState carries.
package software.bernie.geckolib.constant;

import net.minecraft.class_1297;
import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    public record DataTicket<D>(String id) {}

    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data");
    public static final DataTicket<class_1297> ENTITY = new DataTicket<>("entity");

    private DataTickets() {}
}
