// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.enchantments;

public enum Enchantment {
    PROTECTION_ENVIRONMENTAL, PROTECTION_EXPLOSIONS, PROTECTION_FIRE, PROTECTION_FALL,
    DIG_SPEED, DAMAGE_ARTHROPODS, DAMAGE_UNDEAD
}
