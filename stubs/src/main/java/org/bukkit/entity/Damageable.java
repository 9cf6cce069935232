// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;

public class Damageable extends Entity {
    private double health = 20;

    public Damageable(Server server, EntityType type, String name, Location location) {
        super(server, type, name, location);
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount) {
        health -= amount;
    }
}
