/*
 * When the player swings their arm while sneaking, StealPower passes the player to the steal
 * service to transfer a stored power. It adds no passive effects and ignores the level everywhere.
 */
package org.example.power.impl;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.example.power.PermanentPower;
import org.example.service.StealPowerService;

public final class StealPower implements PermanentPower {
    private final StealPowerService stealPowerService;

    public StealPower(StealPowerService stealPowerService) {
        this.stealPowerService = stealPowerService;
    }

    @Override
    public String getId() {
        return "steal";
    }

    @Override
    public String getDisplayName() {
        return "Steal";
    }

    @Override
    public void applyPassives(Player player, int level) {
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();
        // Only swings made while sneaking trigger a transfer; ordinary swings do nothing here.
        if (!player.isSneaking()) {
            return;
        }
        stealPowerService.transferStoredPower(player);
    }

    @Override
    public String getHudText(Player player, int level) {
        return "Steal Lv.1";
    }
}
