// Stand-in for Minecraft's PlayerEntityModel (1.21.11 intermediary class_591): vanilla arm swing from the state.
package net.minecraft;

public class class_591 extends class_572 {
    public void method_62110(class_10055 state) {
        field_3398.field_3665 = true;
        field_3398.field_3654 = state.field_53448 * ((float) Math.PI / 180F);
        field_3398.field_3675 = state.field_53447 * ((float) Math.PI / 180F);
        field_3401.field_3654 = 0f;
        field_3401.field_3675 = 0f;
        field_3401.field_3674 = 0f;
        field_27433.field_3654 = 0f;
        field_27433.field_3675 = 0f;
        field_27433.field_3674 = 0f;
    }
}
