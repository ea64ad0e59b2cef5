/*
 * Recolors the name and extends the tooltip of stacks whose item key, from
 * class_7923.field_41178.method_10221 then method_12836, is "camorpher"; every other stack keeps
 * the original results. Both injections run on return and replace the result, picking a color from
 * the stack's method_7932 value, and the tooltip one also appends a line naming that value.
 */
package me.wellefen.camorpher.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public class ItemStackMixin {

	@Inject(method = "method_7964", at = @At("RETURN"), cancellable = true)
	private void onGetHoverName(CallbackInfoReturnable<class_2561> cir) {
		class_1799 self = (class_1799) (Object) this;
		
		if (!class_7923.field_41178.method_10221(self.method_7909()).method_12836().equals("camorpher")) {
			return;
		}

		class_124 color = class_124.field_1080;
		class_1814 rarity = self.method_7932();
		
		// Values missing from the switch keep field_1080, the same color that field_8906 gets.
		switch (rarity) {
			case field_8906 -> color = class_124.field_1080;
			case field_8907 -> color = class_124.field_1060;
			case field_8903 -> color = class_124.field_1078;
			case field_8904 -> color = class_124.field_1064;
		}
		
		cir.setReturnValue(cir.getReturnValue().method_27661().method_27692(color));
	}

	@Inject(method = "method_7950", at = @At("RETURN"), cancellable = true)
	private void onGetTooltipLines(class_1792.class_9635 context, class_1657 player, class_1836 tooltipFlag, CallbackInfoReturnable<List<class_2561>> cir) {
		class_1799 self = (class_1799) (Object) this;
		
		if (!class_7923.field_41178.method_10221(self.method_7909()).method_12836().equals("camorpher")) {
			return;
		}

		// Works on a copy so the list from the original method is never modified; the copy
		// replaces the return value at the end.
		List<class_2561> tooltip = new ArrayList<>(cir.getReturnValue());

		class_124 color = class_124.field_1080;
		String rarityKey = "common";
		class_1814 rarity = self.method_7932();
		
		switch (rarity) {
			case field_8906 -> {
				color = class_124.field_1080;
				rarityKey = "common";
			}
			case field_8907 -> {
				color = class_124.field_1060;
				rarityKey = "uncommon";
			}
			case field_8903 -> {
				color = class_124.field_1078;
				rarityKey = "rare";
			}
			case field_8904 -> {
				color = class_124.field_1064;
				rarityKey = "epic";
			}
		}

		// The key gets the matching suffix, e.g. field_8904 gives
		// "tooltip.battleroyale.rarity.epic" in field_1064, and that text becomes the argument of
		// the outer "tooltip.battleroyale.rarity" line in field_1080.
		class_5250 rarityName = class_2561.method_43471("tooltip.battleroyale.rarity." + rarityKey).method_27692(color);
		class_5250 fullTooltip = class_2561.method_43469("tooltip.battleroyale.rarity", rarityName).method_27692(class_124.field_1080);

		// A spacer from method_43473 is added only when the tooltip already has more than one
		// line, e.g. a one-line tooltip gets the rarity line directly, a three-line one gets a
		// spacer first.
		if (tooltip.size() > 1) {
			tooltip.add(class_2561.method_43473());
		}

		tooltip.add(fullTooltip);
		
		cir.setReturnValue(tooltip);
	}
}
