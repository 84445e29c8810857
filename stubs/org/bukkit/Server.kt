// Stand-in for a Minecraft server: loads the plug-in jars in plugins/ and runs console lines.
// No players, network, rendering or real terrain.
package org.bukkit

import java.io.File
import java.lang.reflect.Method
import java.net.URLClassLoader
import kotlin.random.Random
import org.bukkit.Material.*
import org.bukkit.command.*
import org.bukkit.event.*
import org.bukkit.event.world.ChunkPopulateEvent
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

class PluginManager {
    private val handlers = mutableMapOf<Method, Listener>()

    /**
     * The plugin argument is ignored, and only public methods are scanned, whereas Bukkit also
     * registers a listener's declared non-public handlers.
     */
    fun registerEvents(listener: Listener, plugin: JavaPlugin) =
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }.forEach { handlers[it] = listener }

    /**
     * Every registered handler gets the event whatever its parameter type, unlike Bukkit, which
     * calls only handlers for that event class.
     */
    fun callEvent(event: ChunkPopulateEvent) = handlers.forEach { (method, listener) -> method(listener, event) }
}

class Server(private val pluginsDir: File) {
    val pluginManager = PluginManager()
    private val plugins = mutableMapOf<JavaPlugin, Map<*, *>>()

    // Loads a plug-in jar or classes folder as a server does.
    fun load(source: File) {
        val loader = URLClassLoader(arrayOf(source.toURI().toURL()), javaClass.classLoader)
        val yml = Yaml().load<Map<String, Any>>(loader.findResource("plugin.yml").readText())
        val plugin = loader.loadClass(yml["main"] as String).getConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.dataFolder = File(pluginsDir, yml["name"] as String)
        plugin.loader = loader
        plugins[plugin] = yml["commands"] as Map<*, *>? ?: emptyMap<Any, Any>()
        plugin.onEnable()
    }

    // Runs a console line; false after stop.
    fun dispatch(line: String, sender: CommandSender): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        val plugin = plugins.entries.find { words[0] in it.value }?.key
        when {
            plugin != null -> plugin.onCommand(sender, Command(words[0]), words[0], words.drop(1).toTypedArray())
            words[0] == "populate" -> populate(Chunk(World(), words[1].toInt(), words[2].toInt()))
            words[0] == "stop" -> { plugins.keys.forEach { it.onDisable() }; return false }
            else -> sender.sendMessage("Unknown command.")
        }
        return true
    }

    private fun populate(chunk: Chunk) {
        val random = Random(31 * chunk.x + chunk.z)
        for (x in 0..15) for (z in 0..15) for (y in chunk.world.minHeight..63) chunk.getBlock(x, y, z).type = when {
            random.nextInt(150) > 0 -> if (y < 0) DEEPSLATE else STONE
            y < 0 -> DEEPSLATE_IRON_ORE
            else -> listOf(COAL_ORE, IRON_ORE).random(random)
        }
        pluginManager.callEvent(ChunkPopulateEvent(chunk))
        println(chunk.world.blocks.values.groupingBy { it }.eachCount().toSortedMap())
    }
}

fun main() {
    val server = Server(File("plugins"))
    File("plugins").listFiles { file -> file.extension == "jar" }?.forEach(server::load)
    val console = object : CommandSender {
        override fun sendMessage(message: String) = println(message)
    }
    while (server.dispatch(readlnOrNull() ?: "stop", console)) {}
}
