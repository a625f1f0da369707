// Stand-in for Minecraft 1.21.11's atlas manager (class_11697), which the sky renderer is built with;
// the stand-in sky uses no atlas.
package net.minecraft;

public class class_11697 {
}
