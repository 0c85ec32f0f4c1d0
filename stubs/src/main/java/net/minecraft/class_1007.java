// Stand-in for Minecraft's PlayerEntityRenderer (1.21.11 intermediary class_1007): fills the head angles of the state.
package net.minecraft;

public class class_1007 {
    public void method_62604(class_11890 entity, class_10055 state, float tickDelta) {
        state.field_53447 = 0f;
        state.field_53448 = entity.method_5695(tickDelta);
    }
}
