/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.player;

import org.bukkit.Input;
import org.bukkit.entity.Player;

public class PlayerInputEvent extends PlayerEvent {
    private final Input input;

    public PlayerInputEvent(Player who, Input input) {
        super(who);
        this.input = input;
    }

    public Input getInput() {
        return input;
    }
}
