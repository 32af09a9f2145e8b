// Stand-in for Baritone's API: runs a command line of the bot's own.
package baritone.api.command.manager;

public interface ICommandManager {
    boolean execute(String command);
}
