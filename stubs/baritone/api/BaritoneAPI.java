// Stand-in for Baritone's API, not the bot: its one command manager reports each command it gets and accepts it.
package baritone.api;

import baritone.api.command.manager.ICommandManager;
import net.minecraft.client.Minecraft;

public class BaritoneAPI {
    private static final ICommandManager COMMAND_MANAGER = command -> {
        Minecraft.record("baritone " + command);
        return true;
    };

    public static IBaritoneProvider getProvider() {
        return () -> () -> COMMAND_MANAGER;
    }
}
