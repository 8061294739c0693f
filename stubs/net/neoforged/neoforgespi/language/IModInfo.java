// Stand-in for NeoForge's IModInfo (NeoForge is not served).
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getVersion();
}
