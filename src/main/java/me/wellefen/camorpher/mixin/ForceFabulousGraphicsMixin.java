/*
 * Keeps field_25444 of class_315 at class_5365.field_25429 by setting it through method_41748
 * right after method_1636 returns and at both the start and the end of method_1640. These calls
 * get through LockGraphicsButtonMixin, which cancels any other class_5365 value.
 */
package me.wellefen.camorpher.mixin;

import net.minecraft.class_315;
import net.minecraft.class_5365;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_315.class)
public class ForceFabulousGraphicsMixin {
    
    @Shadow @Final
    private class_7172<class_5365> field_25444;
    @Inject(method = "method_1636", at = @At("RETURN"))
    private void forceFabulousOnLoad(CallbackInfo ci) {
        field_25444.method_41748(class_5365.field_25429);
    }
    @Inject(method = "method_1640", at = @At("HEAD"))
    private void forceFabulousOnSave(CallbackInfo ci) {
        field_25444.method_41748(class_5365.field_25429);
    }
    @Inject(method = "method_1640", at = @At("RETURN"))
    private void forceFabulousAfterSave(CallbackInfo ci) {
        field_25444.method_41748(class_5365.field_25429);
    }
}
