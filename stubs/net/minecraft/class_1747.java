package net.minecraft;

/** Stand-in for the Minecraft client (host): the item that places a block. */
public class class_1747 extends class_1792 {
	class_1747(class_2248 block) {
		super(block.toString());
	}
}
