// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player whose messages and sounds are printed on the console; an op has every permission. */
public class Player extends LivingEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private float walkSpeed = 0.2f;
    private boolean sneaking;
    private boolean blocking;
    private boolean op;

    public Player(Server server, String name, Location location) {
        super(server, EntityType.PLAYER, name, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    /**
     * Messages and sounds are printed on the server console here, unlike Bukkit, which sends them
     * to the player's client.
     */
    @Override
    public void sendMessage(String message) {
        server.print(getName() + " << " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(getName() + " hears " + sound + " " + volume + " " + pitch);
    }
}
