// Stand-in for Minecraft's DataFixTypes (intermediary class_4284): only the constant the mod names.
package net.minecraft;

public enum class_4284 { field_19212 }
