// Stand-in for Baritone's API: one bot.
package baritone.api;

import baritone.api.command.manager.ICommandManager;

public interface IBaritone {
    ICommandManager getCommandManager();
}
