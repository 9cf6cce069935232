/*
 * Gives existing enchantments new combat effects: DIG_SPEED on an axe splashes part of a hit onto
 * nearby living entities, and DAMAGE_ARTHROPODS on a sword adds poison. DAMAGE_UNDEAD on a
 * blocking player's held item slows and weakens the attacker, PROTECTION_ENVIRONMENTAL on armor
 * lowers walk speed, and PROTECTION_EXPLOSIONS on armor scales down knockback. onEnable parses
 * each tunable from the config into a base/scale pair, and every effect uses base + scale * (level
 * - 1). The interact and inventory-click handlers recompute armor totals, set walk speed and
 * record per-player stats in two name-keyed maps that /benchants view reports.
 */
package com.galdetia.balancedenchantments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class BalancedEnchantments extends JavaPlugin implements Listener{
	
	/**
	 * Fraction of the 0.2 base walk speed removed per summed protection level; the Speed-Modifier
	 * key overwrites it in onEnable.
	 */
	public double speedmodifier = 0.01;
	
	/**
	 * Each String below is the raw config text for a pair and each Base/Scale pair is its parsed
	 * form; at enchantment level L an effect uses Base + Scale * (L - 1), so level 1 gets exactly
	 * Base. These defaults hold only until onEnable overwrites them.
	 */
	public String cleaveRadius = "1:1.5";
	public double cleaveRadiusBase = 1;
	public double cleaveRadiusScale = 1.5;
	
	public String cleaveDamage = "0.15;0.15";
	public double cleaveDamageBase = 0.15;
	public double cleaveDamageScale = 0.15;
	
	public String cleaveMaxTargets = "1:1";
	public double cleaveMaxTargetsBase = 1;
	public double cleaveMaxTargetsScale = 1;
	
	/**
	 * The weight fields drive knockback resistance from blast protection, not walk speed; they are
	 * loaded from the Knockback-Resistance key.
	 */
	public String weight = "0.03;0.03";
	public double weightBase = 0.03;
	public double weightScale = 0.03;
	
	public String parryDuration = "1;0.5";
	public double parryDurationBase = 1;
	public double parryDurationScale = 0.5;

	public String parryWeakness = "1;1";
	public double parryWeaknessBase = 1;
	public double parryWeaknessScale = 1;

	public String parrySlowness = "1;0";
	public double parrySlownessBase = 0;
	public double parrySlownessScale = 0;
	
	public String poisonDuration = "2.0;2.0";
	public double poisonDurationBase = 2;
	public double poisonDurationScale = 2;
	
	
	
	/**
	 * Per-player stats keyed by player name, written by the interact and inventory-click handlers
	 * and read only by /benchants view.
	 */
	public Map<String, Double> MovementSpeed = new HashMap<String, Double>();
	public Map<String, Double> KnockbackResistance = new HashMap<String, Double>();
	
	/**
	 * Toggles read in onEnable; useWeight comes from the Use-Armor-Slowness key and gates the
	 * walk-speed change.
	 */
	public boolean useCleave = true;
	public boolean usePoison = true;
	public boolean useParrying  = true;
	public boolean useWeight = true;
	public boolean useKBRes = true;
	
    public void onEnable(){
    	getLogger().info(" enabled");
        getServer().getPluginManager().registerEvents(this, this);

        // Copies the bundled config.yml into the data folder when none exists, before any value is
        // read.
        this.saveDefaultConfig();
        
        speedmodifier = getConfig().getDouble("Speed-Modifier");
        
        cleaveRadius = getConfig().getString("Cleave-Radius");
        // Each pair is written as base;scale. Splitting on ';' and parsing both halves throws if
        // the key is missing, lacks a ';' or holds a non-number, and that stops the remaining
        // loads.
        String[] cleaveRadiusParts = cleaveRadius.split(";");
        cleaveRadiusBase = Double.parseDouble(cleaveRadiusParts[0]);
        cleaveRadiusScale = Double.parseDouble(cleaveRadiusParts[1]);
        
        // The Cleave-Damage-Scale key sets the fraction of the hit's damage dealt to each cleaved
        // target.
        cleaveDamage = getConfig().getString("Cleave-Damage-Scale");
        String[] cleaveDamageParts = cleaveDamage.split(";");
        cleaveDamageBase = Double.valueOf(cleaveDamageParts[0]);
        cleaveDamageScale = Double.valueOf(cleaveDamageParts[1]);
        
        cleaveMaxTargets = getConfig().getString("Cleave-Max-Targets");
        String[] cleaveMaxTargetsParts = cleaveMaxTargets.split(";");
        cleaveMaxTargetsBase = Double.parseDouble(cleaveMaxTargetsParts[0]);
        cleaveMaxTargetsScale = Double.parseDouble(cleaveMaxTargetsParts[1]);
        
        weight = getConfig().getString("Knockback-Resistance");
        String[] weightParts = weight.split(";");
        weightBase = Double.parseDouble(weightParts[0]);
        weightScale = Double.parseDouble(weightParts[1]);
        
        parryDuration = getConfig().getString("Parry-Duration");
        String[] parryDurationParts = parryDuration.split(";");
        parryDurationBase = Double.parseDouble(parryDurationParts[0]);
        parryDurationScale = Double.parseDouble(parryDurationParts[1]);
        
        parryWeakness = getConfig().getString("Parry-Weakness");
        String[] parryWeaknessParts = parryWeakness.split(";");
        parryWeaknessBase = Double.parseDouble(parryWeaknessParts[0]);
        parryWeaknessScale = Double.parseDouble(parryWeaknessParts[1]);
        
        parrySlowness = getConfig().getString("Parry-Slowness");
        String[] parrySlownessParts = parrySlowness.split(";");
        parrySlownessBase = Double.parseDouble(parrySlownessParts[0]);
        parrySlownessScale = Double.parseDouble(parrySlownessParts[1]);
        
        poisonDuration = getConfig().getString("Poison-Duration");
        String[] poisonDurationParts = poisonDuration.split(";");
        poisonDurationBase = Double.parseDouble(poisonDurationParts[0]);
        poisonDurationScale = Double.parseDouble(poisonDurationParts[1]);
        
        useCleave = getConfig().getBoolean("Use-Cleave");
        useParrying = getConfig().getBoolean("Use-Parrying");
        usePoison = getConfig().getBoolean("Use-Poison");
        useWeight = getConfig().getBoolean("Use-Armor-Slowness");
        useKBRes = getConfig().getBoolean("Use-Knockback-Resistance");
        
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e){
    	Player p = e.getPlayer();
    	PlayerInventory i = p.getInventory();
    	if( useWeight )
    	{	
    		// Sums the protection level over all four armor slots; an empty slot counts as 0.
    		int prot =  protLevel(i.getHelmet()) + protLevel(i.getChestplate()) +
    				protLevel(i.getLeggings()) + protLevel(i.getBoots());
    		
    			// With speedmodifier 0.01 and a total of 8, speed = 0.2 - 0.2*0.01*8 = 0.184. It
    			// reaches zero once prot * speedmodifier hits 1 and goes negative beyond that.
    			float speed = (float) (0.2-(0.2 * speedmodifier * prot));
    			p.setWalkSpeed( speed );
    			
    			// Stores the fraction of speed lost, 0.08 in the example above, for the view
    			// command.
    			if( prot > 0)
    				MovementSpeed.put(p.getName(), (prot * speedmodifier));
    			else
    				MovementSpeed.put(p.getName(), (double) 0);
    	}
    	
    	if( useKBRes )
    	{ 		
    		// Uses the same base + scale * (total - 1) formula as the damage handler, so the
    		// stored value matches the resistance applied on hits.
    		int blastprot =  blastProtLevel(i.getHelmet()) + blastProtLevel(i.getChestplate()) +
    				blastProtLevel(i.getLeggings()) + blastProtLevel(i.getBoots());
    		
    			if (blastprot > 0)
    				KnockbackResistance.put(p.getName(), (weightBase + weightScale * (blastprot-1) ) );
    			else
    				KnockbackResistance.put(p.getName(), (double) 0);
    	}	
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e){
    	
    	// Repeats the walk-speed calculation from onPlayerInteract, so armor changed through an
    	// inventory updates it without waiting for an interaction.
    	if( useWeight == false)
    		return;
    	
    	Player p = (Player) e.getWhoClicked();
    	PlayerInventory i = p.getInventory();
    	
    	int prot =  protLevel(i.getHelmet()) + protLevel(i.getChestplate()) +
        			protLevel(i.getLeggings()) + protLevel(i.getBoots());
            		
    	float speed = (float) (0.2-(0.2 * speedmodifier * prot));
    	p.setWalkSpeed( speed );
    		
        if( prot > 0)
            MovementSpeed.put(p.getName(), (prot * speedmodifier));
        else
        	MovementSpeed.put(p.getName(), (double) 0);
    }
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent e){
		
    	// Only melee hits pass. The CUSTOM-cause events fired by attackable fail this test, so
    	// they never re-enter the cleave, poison or parry code.
    	if(e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK){
    		
    		if(e.getDamager().getType() == EntityType.PLAYER){
    			
    			Player p = (Player) e.getDamager();
    			ItemStack i = p.getItemInHand();

    			// Any material whose name ends in _AXE qualifies; the DIG_SPEED level then sets
    			// the radius, target cap and damage share.
    			if( i.getType().toString().endsWith("_AXE") && useCleave)
    			{
    				Map<Enchantment, Integer> enchants = i.getEnchantments();				
    				if(enchants.containsKey(Enchantment.DIG_SPEED))
    				{		int level = enchants.get(Enchantment.DIG_SPEED);
			
    						double dmg =  e.getDamage();
    						// At level 2 with defaults, radius = 1 + 1.5*1 = 2.5 blocks and max =
    						// 1 + 1*1 = 2 targets. Each target takes dmg*(0.15 + 0.15*1), 30% of
    						// the hit, so a 10-damage hit deals 3.
    						double radius = cleaveRadiusBase + ( cleaveRadiusScale *  (level-1) );
    						double max = cleaveMaxTargetsBase + ( cleaveMaxTargetsScale *  (level-1) );
    						int count = 0;

    						// Searches a box of half-size radius centred on the struck entity, not
    						// on the player.
    						List<Entity> near = e.getEntity().getNearbyEntities(radius, radius, radius);

    						for (Entity ent : near) 
    						{
    							// The player is skipped. count rises before attackable is checked,
    							// so a target that another listener refuses still uses up one of
    							// the max slots.
    							if(ent instanceof LivingEntity && ent != p && count < max)
    							{
    								count++;
    								// Lets other plugins veto the splash damage before it is
    								// dealt.
    								if( attackable(p,(LivingEntity)ent) )
    								{
    									((Damageable)ent).damage(dmg*(cleaveDamageBase + (cleaveDamageScale*(level-1))));
    								}
    							}
    						}
    				}	
    			}
    			// Any material whose name ends in SWORD qualifies.
    			if(i.getType().toString().endsWith("SWORD") && usePoison)
    			{
    					Map<Enchantment, Integer> poisonenchants = i.getEnchantments();				
    					
    					if(poisonenchants.containsKey(Enchantment.DAMAGE_ARTHROPODS))	{
    						int poisonLevel = poisonenchants.get(Enchantment.DAMAGE_ARTHROPODS);
    		
    						if(e.getEntity() instanceof LivingEntity) 	{
    		
    							LivingEntity d = (LivingEntity) e.getEntity();
    							
    							// Durations are in ticks, 20 per second. At level 3 with defaults,
    							// 2 + 2*2 = 6 s gives 120 ticks; amplifier 0 is the weakest
    							// poison.
    							int duration =  (int) (20*(poisonDurationBase + ( poisonDurationScale*(poisonLevel-1 ))));
    							d.addPotionEffect(new PotionEffect(PotionEffectType.POISON, duration, 0));
    						
    							
    							// The hiss plays only for the attacking player, at their own
    							// location.
    							p.playSound(p.getLocation(), Sound.CREEPER_HISS, 1, 1.5f);
    		
    						}
    					}
    			}
    		}
    		
    		// Runs for every melee hit on a player, whether the attacker is a player or a mob, so
    		// parry and knockback scaling apply against both.
    		if(e.getEntity().getType() == EntityType.PLAYER){
    			
        		Player p = (Player) e.getEntity();
        		
        		// Test if blocking
        		if( p.isBlocking() ){
        			
        			// Parry checks for DAMAGE_UNDEAD on whatever item the blocking player holds.
        			if( (e.getDamager() instanceof LivingEntity) )
        			{
        				ItemStack sword = p.getItemInHand();
							
        				Map<Enchantment, Integer> swordenchants = sword.getEnchantments();				
        				if(swordenchants.containsKey(Enchantment.DAMAGE_UNDEAD) && useParrying )	
        				{	
        					int parryLevel = swordenchants.get(Enchantment.DAMAGE_UNDEAD);
				
        					LivingEntity attacker = (LivingEntity) e.getDamager();

        					// The casts truncate. At level 2 with the class defaults, dur = 20*(1
        					// + 0.5) = 30 ticks, slow = (int)(0 + 0) = 0 and weak = (int)(1 + 1) =
        					// 2; these become the amplifiers below.
        					int dur =  (int) (20*(parryDurationBase + ( parryDurationScale*(parryLevel-1 ))));
        					int slow = (int)(parrySlownessBase + ( parrySlownessScale*(parryLevel-1 )));
        					int weak = (int)(parryWeaknessBase + ( parryWeaknessScale*(parryLevel-1 )));
				
        					attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, dur, slow));
        					attacker.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, dur, weak));
				
        					Location l = p.getLocation();
        					p.playSound(l, Sound.ZOMBIE_METAL, 1.5f, 1.0f);
        				}
        			}	
        		}
        		
        		PlayerInventory i = p.getInventory();

        		int blastprot =  blastProtLevel(i.getHelmet()) + blastProtLevel(i.getChestplate()) +
        			blastProtLevel(i.getLeggings()) + blastProtLevel(i.getBoots());
 
        		// Knockback scaling applies whether or not a parry happened.
        		if( blastprot > 0 && useKBRes)
        		{
        			final Entity defender = e.getEntity();
        			// With defaults and a blast total of 4, resistance = 0.03 + 0.03*3 = 0.12, so
        			// velocity is multiplied by 0.88. A resistance above 1 makes the multiplier
        			// negative and reverses the motion.
        			double resistance =( weightBase + ( weightScale*(blastprot-1 )) );
            		final double knockbackmultiplier = 1 - resistance;
        			// The multiply runs one tick later on the main thread, so it scales the
        			// velocity the hit leaves behind rather than the velocity at event time. The
        			// locals are final so the anonymous Runnable can capture them.
        			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
        			{
        			    public void run()
        			    {
        			    	Vector vel =defender.getVelocity().multiply(knockbackmultiplier);
        					defender.setVelocity( vel );
        			    }
        			}, 1L);
        		}

    		}
       	}
	}
    
    /**
     * Returns the PROTECTION_ENVIRONMENTAL level of one item, or 0 for a null item or one without
     * that enchantment.
     */
    int protLevel( ItemStack item){
    	
    	int level = 0;
    	
		if( item != null )
		{
            Map<Enchantment, Integer> enchants = item.getEnchantments();
            if(enchants.containsKey(Enchantment.PROTECTION_ENVIRONMENTAL))
            {
            	level = enchants.get(Enchantment.PROTECTION_ENVIRONMENTAL);
            }
		}
		
		return level;
    }
    /**
     * Same lookup as protLevel, but for PROTECTION_EXPLOSIONS.
     */
    int blastProtLevel( ItemStack item){
    	
    	int level = 0;
    	
		if( item != null )
		{
            Map<Enchantment, Integer> enchants = item.getEnchantments();
            if(enchants.containsKey(Enchantment.PROTECTION_EXPLOSIONS))
            {
            	level = enchants.get(Enchantment.PROTECTION_EXPLOSIONS);
            }
		}
		
		return level;
    }

    /**
     * Asks every registered listener whether attacker may hurt defender by firing a probe damage
     * event with cause CUSTOM and damage 1. It returns true when nobody cancels it. The event is
     * only fired, never applied to the defender.
     */
    public static boolean attackable(LivingEntity attacker, LivingEntity defender) {
        
    	EntityDamageByEntityEvent e =
        		new EntityDamageByEntityEvent(attacker, defender, EntityDamageEvent.DamageCause.CUSTOM, 1);
        
        Bukkit.getPluginManager().callEvent(e);
        
        return !e.isCancelled();
    }
	
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
    	// Non-player senders fall through. True is returned in every case, so Bukkit never shows
    	// the command's usage text.
    	if (cmd.getName().equalsIgnoreCase("benchants") && sender instanceof Player) 
        {
    		Player p = (Player) sender;
    		
    		if(args.length > 0) 
    		{
    			if(args[0].equals("view")) 
    			{
    				if( p.hasPermission("balancedenchantments.view") )
    				{
    					double speedStat = 0.0;
    					double knockresStat = 0.0;
        				
    					// A player who has not yet triggered a stats update has no entry and shows
    					// 0.
    					if(MovementSpeed.containsKey(p.getName()))
        					speedStat = MovementSpeed.get(p.getName());
    					if(KnockbackResistance.containsKey(p.getName()))
        					knockresStat = KnockbackResistance.get(p.getName());
        					        				
        				// Stored fractions print as percentages, so 0.08 shows as -8.0%; the §
        				// codes set the chat colour.
        				p.sendMessage("§aSpeed Modifier: §2-"+(speedStat*100)+"%");
        				
        				p.sendMessage("§3Knockback Modifier: §9-"+(knockresStat*100)+"%");
    				}
    				else 
    				{
        				p.sendMessage("§cNo permission!");
    				}
    			}
    			else 
    			{
    				p.sendMessage("§3/benchants [args]");
    			}
    		}
    		else 
    		{
				p.sendMessage("§3/benchants [args]");
    		}
    		
        }    	
    	return true;
    }
    
    public void onDisable(){
    	getLogger().info(" disabled");
    }
  }
