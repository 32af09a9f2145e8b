// Stand-in for Minecraft 1.20.1's CommandSourceStack: the source of a client command, with nothing in it.
package net.minecraft.commands;

public class CommandSourceStack {
}
