// Stand-in for Baritone's API: hands out the bot of the local player.
package baritone.api;

public interface IBaritoneProvider {
    IBaritone getPrimaryBaritone();
}
