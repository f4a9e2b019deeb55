/*
 * Links the MobMimicryPower to game events for players whose resolved active power is that power.
 * A sneaking main-hand right-click on an entity starts mimicking it. After that, each handler asks
 * the power which mob, if any, the player currently mimics and applies one trait. The traits are
 * on-hit effects, slime fall immunity, a one-time evoker second life, cow immunity to harmful
 * effects, refunded skeleton arrows and piglin peace. Every lookup goes through resolveMimicry,
 * which returns null for players with another power or none.
 */
package org.example.listener;

import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionEffectTypeCategory;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.power.impl.MobMimicryPower;
import org.example.power.impl.MobMimicryPower.MimicType;

/**
 * Starts mob mimicry on shift-right-click and applies the event-driven mimic traits.
 */
public final class MobMimicryListener implements Listener {
    /**
     * Only these mob types have their targeting of a piglin mimic cancelled. Other mobs still
     * target the player.
     */
    private static final Set<EntityType> PIGLINS =
            Set.of(EntityType.PIGLIN, EntityType.PIGLIN_BRUTE, EntityType.ZOMBIFIED_PIGLIN);

    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a mob mimicry listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public MobMimicryListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // The entity interact event can fire once per hand, so allowing only the main hand stops
        // one click from starting the process twice. Players who are not sneaking are ignored.
        if (event.getHand() != EquipmentSlot.HAND || !player.isSneaking()) {
            return;
        }
        MobMimicryPower power = resolveMimicry(player);
        if (power != null) {
            power.startMimicProcess(player, event.getRightClicked());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }
        MobMimicryPower power = resolveMimicry(player);
        // A null power and a null mimic both mean there is nothing to apply, so one check covers
        // both.
        MimicType mimic = power == null ? null : power.getMimic(player);
        if (mimic == null) {
            return;
        }
        switch (mimic) {
            // Each effect lasts 100 ticks, which is five seconds at the normal 20 ticks per
            // second, at amplifier 0, which is level I. The effects are not ambient, and they show
            // both particles and an icon.
            case CAVE_SPIDER -> victim.addPotionEffect(
                    new PotionEffect(PotionEffectType.POISON, 100, 0, false, true, true), true);
            case WITHER_SKELETON -> victim.addPotionEffect(
                    new PotionEffect(PotionEffectType.WITHER, 100, 0, false, true, true), true);
            case ZOMBIE -> {
                victim.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 0, false, true, true), true);
                victim.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0, false, true, true), true);
            }
            // The remaining mimic types have no on-hit trait.
            default -> {
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        MobMimicryPower power = resolveMimicry(player);
        if (power == null) {
            return;
        }
        // The slime check runs first and returns, so a fatal fall while mimicking a slime never
        // uses up the evoker second life.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL && power.isMimicking(player, MimicType.SLIME)) {
            event.setCancelled(true);
            return;
        }
        // consumeEvokerSecondLife is reached only when the final damage would bring health to zero
        // or below, because && short-circuits. A non-fatal hit therefore never spends the second
        // life.
        if (event.getFinalDamage() >= player.getHealth() && power.consumeEvokerSecondLife(player)) {
            event.setCancelled(true);
            AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
            // Health is refilled to the max-health attribute value, or to 20 when the attribute is
            // missing.
            player.setHealth(attr != null ? attr.getValue() : 20.0D);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player) || event.getNewEffect() == null) {
            return;
        }
        MobMimicryPower power = resolveMimicry(player);
        // Only harmful effects are blocked for cow mimics, so beneficial and neutral effects still
        // apply.
        if (power != null
                && power.isMimicking(player, MimicType.COW)
                && event.getNewEffect().getType().getCategory() == PotionEffectTypeCategory.HARMFUL) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        MobMimicryPower power = resolveMimicry(player);
        if (power == null || !power.isMimicking(player, MimicType.SKELETON)) {
            return;
        }
        // Paper draws the arrow before this event and ignores setConsumeItem, so hand it back;
        // an arrow that was really drawn is the only one with pickup ALLOWED (infinity/creative are CREATIVE_ONLY).
        if (event.getProjectile() instanceof AbstractArrow arrow
                && arrow.getPickupStatus() == AbstractArrow.PickupStatus.ALLOWED) {
            // Setting the arrow to CREATIVE_ONLY stops it from being picked up again as a second
            // copy once the refund below is given.
            arrow.setPickupStatus(AbstractArrow.PickupStatus.CREATIVE_ONLY);
            // The consumable is cloned, so the stack added to the inventory is separate from the
            // event's own item.
            player.getInventory().addItem(event.getConsumable().clone());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        // Targets that are not players and mobs outside PIGLINS return before any power lookup.
        if (!(event.getTarget() instanceof Player player) || !PIGLINS.contains(event.getEntity().getType())) {
            return;
        }
        MobMimicryPower power = resolveMimicry(player);
        if (power != null && power.isMimicking(player, MimicType.PIGLIN)) {
            event.setCancelled(true);
        }
    }

    /**
     * Chains the record lookup, the power lookup and the type filter into one Optional, and turns
     * every miss into null.
     */
    private MobMimicryPower resolveMimicry(Player player) {
        return playerPowerManager.resolveActivePower(player.getUniqueId())
                .flatMap(active -> powerManager.getPower(active.powerId()))
                .filter(MobMimicryPower.class::isInstance)
                .map(MobMimicryPower.class::cast)
                .orElse(null);
    }
}
