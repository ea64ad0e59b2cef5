// Stand-in for Minecraft's Screen (intermediary class_437): the client's open screen, none in the console host.
package net.minecraft;

public class class_437 {
}
