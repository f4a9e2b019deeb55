/*
 * A power with the id "copy" that applies no passive effects. Its HUD always reads level 1,
 * whatever level is passed in.
 */
package org.example.power.impl;

import org.bukkit.entity.Player;
import org.example.power.PermanentPower;

public final class CopyPower implements PermanentPower {
    @Override
    public String getId() {
        return "copy";
    }

    @Override
    public String getDisplayName() {
        return "Copy";
    }

    @Override
    public void applyPassives(Player player, int level) { }

    @Override
    public String getHudText(Player player, int level) {
        return "Copy Lv.1";
    }
}
