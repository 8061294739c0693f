// Stand-in for Minecraft's chat Component (Minecraft is not served).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text of this component and all it appends. */
    String getString();
}
