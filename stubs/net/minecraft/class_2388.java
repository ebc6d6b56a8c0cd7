package net.minecraft;

/** Stand-in for the Minecraft client (host): a block particle (type plus block state), printed as "minecraft:block minecraft:stone". */
public class class_2388 extends class_2398 {
	public class_2388(class_2398 type, class_2680 state) {
		super(type + " " + state);
	}
}
