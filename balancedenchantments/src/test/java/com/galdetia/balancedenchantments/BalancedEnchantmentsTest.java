/*
 * Runs the BalancedEnchantments plug-in through scripted game commands and checks what gets
 * printed. Each test calls start first, sometimes with a pair of config texts, then feeds play
 * command lines and compares the text it returns. The command lines include "spawn", "equip <name>
 * <slot> <item> <ENCHANTMENT:level>", "attack <attacker> <target> <damage>", "tick" and "show".
 * The returned text shows chat as "name << message", sounds as "name hears SOUND volume pitch" and
 * state as "name health=... walk=... velocity=... fire=... effects=...". stop returns what
 * disabling printed.
 */
package com.galdetia.balancedenchantments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import standin.PluginTest;

/** Each feature of the plug-in, loaded from target/classes by the stand-in server as a server loads it. */
public class BalancedEnchantmentsTest extends PluginTest {
    public BalancedEnchantmentsTest() {
        super("BalancedEnchantments");
    }

    @Test
    public void enableWritesDefaultConfigAndDisableLogs() throws Exception {
        start();
        // Enabling leaves a config.yml in the data folder whose text equals the packaged one.
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(dataConfig()));
        // The logger puts "[name] " before each message, so the second space belongs to the
        // plug-in's own message.
        assertTrue(printed().contains("[BalancedEnchantments]  enabled"));
        // Disabling prints nothing but this one line.
        assertEquals("[BalancedEnchantments]  disabled\n", stop());
    }

    @Test
    public void pairWithoutSemicolonStopsEnableAndLeavesPluginDeaf() throws Exception {
        // start gets "Cleave-Radius: 1;1.5" and "Cleave-Radius: 1", a radius value without its
        // semicolon half, and enabling is then expected to fail.
        start("Cleave-Radius: 1;1.5", "Cleave-Radius: 1");
        assertTrue(printed().contains("Could not enable"));
        // After the failed enable no command answers ("Unknown command") and no listener reacts:
        // Protection IV armour plus an interact leaves walk at the default 0.2.
        assertEquals("alex << Unknown command\nalex health=20.0 walk=0.2 velocity=0.0,0.0,0.0 fire=0 effects=\n",
                play("spawn PLAYER alex 0 64 0", "op alex",
                        "equip alex helmet DIAMOND_HELMET PROTECTION_ENVIRONMENTAL:4",
                        "interact alex", "chat alex /benchants view", "show alex"));
        // A plug-in that never enabled prints nothing on stop, not even the disable line.
        assertEquals("", stop());
    }

    @Test
    public void protectionLowersWalkSpeedOnInteractAndOnClick() throws Exception {
        start();
        // Four Protection IV pieces add up to 16 levels.
        play("spawn PLAYER alex 0 64 0",
                "equip alex helmet DIAMOND_HELMET PROTECTION_ENVIRONMENTAL:4",
                "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_ENVIRONMENTAL:4",
                "equip alex leggings DIAMOND_LEGGINGS PROTECTION_ENVIRONMENTAL:4",
                "equip alex boots DIAMOND_BOOTS PROTECTION_ENVIRONMENTAL:4");
        // 0.168 is 0.2 × (1 − 0.16), so the expected speeds fit one percent of slowdown per
        // Protection level, starting from the default walk speed of 0.2.
        assertTrue(play("interact alex", "show alex").contains("walk=0.168 "));
        // Plain boots leave 12 levels, giving 0.2 × 0.88 = 0.176, and an inventory click alone is
        // enough to recompute the speed.
        assertTrue(play("equip alex boots DIAMOND_BOOTS", "click alex", "show alex").contains("walk=0.176 "));
    }

    @Test
    public void blastProtectionScalesKnockbackOneTickAfterHit() throws Exception {
        start();
        // alex stands at x=1 and zed at x=0; the two Blast Protection II pieces add up to 4
        // levels.
        play("spawn PLAYER alex 1 64 0", "spawn ZOMBIE zed 0 64 0",
                "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_EXPLOSIONS:2",
                "equip alex boots DIAMOND_BOOTS PROTECTION_EXPLOSIONS:2");
        // Right after the hit alex has lost the 2 damage but keeps the full 0.4 velocity, because
        // the scaling has not happened yet.
        assertTrue(play("attack zed alex 2", "show alex").contains("health=18.0 walk=0.2 velocity=0.4,0.4,0.0 "));
        // One tick later the velocity is 0.4 × 0.88 = 0.352 in x and y, which is 12% for 4 levels,
        // or 3% per level.
        assertTrue(play("tick", "show alex").contains("velocity=0.352,0.352,0.0 "));
    }

    @Test
    public void cleaveHurtsNeighboursUpToMaxAndCancelledProbeUsesASlot() throws Exception {
        start();
        // The test name says probes aimed at guarded are cancelled yet still take a cleave slot.
        cancelProbesAt("guarded");
        // Nearby entities come back in spawn order, so guarded, z2 and z3 are found before z4; far
        // is 5 blocks from zed in x.
        play("spawn PLAYER alex 0 64 0", "spawn ZOMBIE zed 1 64 0", "spawn ZOMBIE guarded 2 64 0",
                "spawn ZOMBIE z2 3 64 0", "spawn SPIDER z3 1 64 4", "spawn ZOMBIE z4 4 64 1",
                "spawn ZOMBIE far 6 64 0", "equip alex hand DIAMOND_AXE DIG_SPEED:3");
        String shown = play("attack alex zed 10", "show alex", "show zed", "show guarded", "show z2", "show z3",
                "show z4", "show far");
        // zed takes the full 10 and the attacker alex takes nothing. The cancelled probe leaves
        // guarded at 20, z2 and z3 lose 4.5 each, and z4 is left out once the maximum is reached.
        // Everything from " walk" onwards is cut off before the lines are joined.
        assertEquals("alex health=20.0,zed health=10.0,guarded health=20.0,z2 health=15.5,z3 health=15.5,"
                + "z4 health=20.0,far health=20.0", String.join(",", shown.replaceAll(" walk.*", "").split("\n")));
        // A pickaxe with the same DIG_SPEED:3 does not cleave, so z2 stays at 15.5 although zed is
        // hit again.
        assertTrue(play("equip alex hand DIAMOND_PICKAXE DIG_SPEED:3", "attack alex zed 1", "show z2")
                .startsWith("z2 health=15.5 "));
    }

    @Test
    public void baneOfArthropodsPoisonsTargetAndHissesAtAttacker() throws Exception {
        start();
        String shown = play("spawn PLAYER alex 0 64 0", "spawn SPIDER sam 1 64 0",
                "equip alex hand DIAMOND_SWORD DAMAGE_ARTHROPODS:3", "attack alex sam 4", "show sam");
        // The hit on the spider first plays CREEPER_HISS to alex at volume 1.0 and pitch 1.5, then
        // leaves sam with POISON for 120 ticks at amplifier 0.
        assertTrue(shown.startsWith("alex hears CREEPER_HISS 1.0 1.5\n"));
        assertTrue(shown.endsWith("effects=POISON:120:0\n"));
    }

    @Test
    public void smiteParriesOnlyWhileBlocking() throws Exception {
        start();
        play("spawn PLAYER alex 0 64 0", "spawn ZOMBIE zed 1 64 0", "equip alex hand DIAMOND_SWORD DAMAGE_UNDEAD:2");
        // When alex is not blocking, zed's hit gives zed no effects.
        assertTrue(play("attack zed alex 2", "show zed").endsWith("effects=\n"));
        // When alex blocks, the attacker zed receives SLOW for 30 ticks at amplifier 0 and
        // WEAKNESS for 30 ticks at amplifier 2, and alex hears ZOMBIE_METAL at volume 1.5 and
        // pitch 1.0.
        String shown = play("block alex", "attack zed alex 2", "show zed");
        assertTrue(shown.startsWith("alex hears ZOMBIE_METAL 1.5 1.0\n"));
        assertTrue(shown.endsWith("effects=SLOW:30:0,WEAKNESS:30:2\n"));
    }

    @Test
    public void viewCommandShowsModifiersToPermittedPlayersAndUsageOtherwise() throws Exception {
        start();
        // Only alex is op, and the player's hasPermission answers with the op flag alone.
        play("spawn PLAYER alex 0 64 0", "spawn PLAYER bob 1 64 0", "op alex",
                "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_ENVIRONMENTAL:4 PROTECTION_EXPLOSIONS:4",
                "equip alex leggings DIAMOND_LEGGINGS PROTECTION_ENVIRONMENTAL:4", "interact alex");
        // Two Protection IV pieces give 8 levels, so −8.0% speed; one Blast Protection IV
        // chestplate gives −12.0% knockback. The § codes are colour codes inside the message text.
        assertEquals("alex << §aSpeed Modifier: §2-8.0%\nalex << §3Knockback Modifier: §9-12.0%\n",
                play("chat alex /benchants view"));
        assertEquals("bob << §cNo permission!\n", play("chat bob /benchants view"));
        // Both the bare command and an unknown subcommand get the usage line.
        assertEquals("alex << §3/benchants [args]\nalex << §3/benchants [args]\n",
                play("chat alex /benchants", "chat alex /benchants list"));
    }

    @Test
    public void useSwitchesSetFalseTurnEveryEffectOff() throws Exception {
        // The pair ": true" / ": false" aims at the config's on/off switches, and every expected
        // line below shows no feature acting.
        start(": true", ": false");
        // alex keeps walk 0.2 after interact and velocity 0.4 after the tick, and no sound line is
        // printed. zed gets no parry effects although alex blocks with DAMAGE_UNDEAD. sam loses
        // exactly 4 per hit (20 → 12) and gets no poison.
        assertEquals("alex health=18.0 walk=0.2 velocity=0.4,0.4,0.0 fire=0 effects=\n"
                + "zed health=20.0 walk=0.2 velocity=0.0,0.0,0.0 fire=0 effects=\n"
                + "sam health=12.0 walk=0.2 velocity=0.4,0.4,0.0 fire=0 effects=\n",
                play("spawn PLAYER alex 1 64 0", "spawn ZOMBIE zed 0 64 0", "spawn SPIDER sam 2 64 0",
                        "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_ENVIRONMENTAL:4 PROTECTION_EXPLOSIONS:4",
                        "equip alex hand DIAMOND_SWORD DAMAGE_ARTHROPODS:3 DAMAGE_UNDEAD:2", "interact alex",
                        "block alex", "attack zed alex 2", "attack alex sam 4", "tick",
                        "equip alex hand DIAMOND_AXE DIG_SPEED:3", "attack alex sam 4",
                        "show alex", "show zed", "show sam"));
    }
}
