/*
 * Cancels every method_41748 call on any class_7172 whose new value is a class_5365 other than
 * field_25429, while values of other types pass, so only field_25429 can be stored, as
 * ForceFabulousGraphicsMixin does.
 */
package me.wellefen.camorpher.mixin;

import net.minecraft.class_5365;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7172.class)
public class LockGraphicsButtonMixin {
    @Inject(method = "method_41748", at = @At("HEAD"), cancellable = true)
    private void blockGraphicsChange(Object value, CallbackInfo ci) {
        if (value instanceof class_5365) {
            class_5365 status = (class_5365) value;
            if (status != class_5365.field_25429) {
                ci.cancel();
            }
        }
    }
}
