// Stand-in for Minecraft's PlayerModel (1.20.1 Mojang name, SRG members): plain parts.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** leftSleeve */
    public final ModelPart f_103374_ = new ModelPart();
    /** rightSleeve */
    public final ModelPart f_103375_ = new ModelPart();
}
