package net.minecraft;

/** Stand-in for the Minecraft client (host): leaves blocks (every "*_leaves" id) are of this class. */
public class class_2397 extends class_2248 {
	class_2397(class_2960 id) {
		super(id);
	}
}
