// Stand-in for the Bukkit API.
package org.bukkit.plugin.java

import java.io.File
import java.net.URLClassLoader
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.yaml.snakeyaml.Yaml

class FileConfiguration(private val values: Map<String, Any>) {
    fun getDouble(path: String, default: Double) = (values[path] as? Number)?.toDouble() ?: default
}

open class JavaPlugin {
    lateinit var server: Server
        internal set
    internal lateinit var dataFolder: File
    internal lateinit var loader: URLClassLoader
    val logger: Logger by lazy { Logger.getLogger(dataFolder.name) }
    private val file get() = File(dataFolder, "config.yml")
    private var loaded: FileConfiguration? = null
    val config get() = loaded ?: reloadConfig().let { loaded!! }

    fun saveDefaultConfig() {
        if (!file.exists()) file.apply { parentFile.mkdirs() }.writeBytes(loader.findResource("config.yml").readBytes())
    }

    fun reloadConfig() {
        // Only the data folder's file is read, whereas Bukkit also falls back to defaults from the
        // jar's config.yml.
        loaded = FileConfiguration(if (file.exists()) Yaml().load(file.readText()) ?: emptyMap() else emptyMap())
    }

    open fun onEnable() {}

    open fun onDisable() {}

    open fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>) = false
}
