package net.minecraft;

/** Stand-in for the Minecraft client (host): a view of blocks; the world implements it. The mod only passes it on. */
public interface class_1922 {
}
