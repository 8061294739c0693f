// Stand-in for NeoForge's FMLCommonSetupEvent (NeoForge is not served), posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
