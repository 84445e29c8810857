/*
 * Plugin entry point that writes the default config if it is missing, registers the ore listener
 * and handles a reload command. The multiplier is read from config with a fallback of 2.0, and the
 * listener reads it again on every event.
 */
package dev.kieran.biggerOreVeins

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.plugin.java.JavaPlugin

class BiggerOreVeins : JavaPlugin() {

    override fun onEnable() {
        saveDefaultConfig()
        server.pluginManager.registerEvents(OreListener(this), this)
        logger.info("BiggerOreVeins enabled (multiplier: ${config.getDouble("multiplier", 2.0)}x)")
    }

    override fun onDisable() {
        logger.info("BiggerOreVeins disabled")
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // Without arguments, firstOrNull is null, and the comparison with true makes the test
        // false.
        if (args.firstOrNull()?.equals("reload", ignoreCase = true) == true) {
            reloadConfig()
            sender.sendMessage("§aBiggerOreVeins reloaded (multiplier: ${config.getDouble("multiplier", 2.0)}x)")
            return true
        }
        sender.sendMessage("§eUsage: /biggeroreveins reload")
        // Returning true even for bad input stops Bukkit from also printing the plugin.yml usage
        // text.
        return true
    }
}
