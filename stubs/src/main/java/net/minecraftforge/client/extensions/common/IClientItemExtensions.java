// Stand-in for Forge's IClientItemExtensions (1.20.1): a type only on the common side.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
