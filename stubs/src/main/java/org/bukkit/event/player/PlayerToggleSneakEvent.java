// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Called while the player still has the old sneaking state. */
public class PlayerToggleSneakEvent extends PlayerEvent {
    public PlayerToggleSneakEvent(Player player) {
        super(player);
    }
}
