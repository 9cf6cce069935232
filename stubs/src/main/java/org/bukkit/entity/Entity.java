// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.util.Vector;

/** An entity that stands still: a velocity stays until something sets it, as do fire ticks. */
public class Entity {
    protected final Server server;
    private final EntityType type;
    private final String name;
    private final Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;

    public Entity(Server server, EntityType type, String name, Location location) {
        this.server = server;
        this.type = type;
        this.name = name;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    /** The other entities in the box of these half sizes around this one, in spawn order. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity other : server.getEntities()) {
            Location l = other.getLocation();
            if (other != this && Math.abs(l.getX() - location.getX()) <= x
                    && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) {
                near.add(other);
            }
        }
        return near;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }
}
