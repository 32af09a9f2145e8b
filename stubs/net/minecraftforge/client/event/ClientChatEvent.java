// Stand-in for Forge 47's ClientChatEvent: a chat line the player is about to send; cancelling stops it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientChatEvent extends Event {
    /**
     * The message is dropped here, while Forge's event keeps it.
     */
    public ClientChatEvent(String message) {
    }
}
