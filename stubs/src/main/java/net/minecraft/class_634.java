// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the local client's connection.
package net.minecraft;

public class class_634 {
}
