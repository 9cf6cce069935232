// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit;

public enum Material {
    AIR, IRON_AXE, DIAMOND_AXE, DIAMOND_PICKAXE, IRON_SWORD, DIAMOND_SWORD,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS
}
