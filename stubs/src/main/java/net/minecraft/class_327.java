// Stand-in for Minecraft's TextRenderer (intermediary class_327): only passed along here.
package net.minecraft;

public class class_327 {
}
