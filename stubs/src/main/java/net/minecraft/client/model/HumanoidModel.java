// Stand-in for Minecraft's HumanoidModel (1.20.1 Mojang name, SRG members): plain parts.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    /** rightArm */
    public final ModelPart f_102811_ = new ModelPart();
    /** leftArm */
    public final ModelPart f_102812_ = new ModelPart();
}
