// Stand-in for Minecraft's ChatFormatting (Minecraft is not served).
package net.minecraft;

public enum ChatFormatting {
    GREEN, YELLOW, RED
}
