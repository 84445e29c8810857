/*
 * Tests the BiggerOreVeins plug-in by loading its compiled classes from target/classes into the
 * stub Server, with a JUnit temporary folder as the plugins directory. Every message the plug-in
 * logs or sends to the test sender is appended to said, and the assertions read its last entry.
 * The server is created lazily, so a test that writes config.yml before touching it starts the
 * plug-in with that value.
 */
package dev.kieran.biggerOreVeins

import java.io.File
import java.util.logging.*
import kotlin.test.*
import org.bukkit.*
import org.bukkit.Material.*
import org.bukkit.command.CommandSender
import org.bukkit.event.world.ChunkPopulateEvent
import org.junit.jupiter.api.io.TempDir

class BiggerOreVeinsTest {
    @TempDir
    lateinit var plugins: File
    private val said = mutableListOf<String>()
    private val sender = object : CommandSender {
        override fun sendMessage(message: String) { said += message }
    }
    /**
     * The plug-in's logger is named after its data folder, and that folder is named from
     * plugin.yml, so getLogger here returns the same logger. The filter passes records on, since
     * add on a list returns true.
     */
    private val logger = Logger.getLogger("BiggerOreVeins").apply { filter = Filter { said.add(it.message) } }
    private val config get() = File(plugins, "BiggerOreVeins/config.yml")
    private val server by lazy { start() }

    private fun start() = Server(plugins).apply { load(File("target/classes")) }

    /**
     * The command runs first and its last message is read afterwards; a command that says nothing
     * throws NoSuchElementException.
     */
    private fun command(line: String) = said.also { server.dispatch(line, sender) }.last()

    // Populates chunk 0,0 of a world holding only the ore at x and two next blocks after it; counts the ore after.
    private fun grow(ore: Material, next: Material, x: Int = 5) = World().apply {
        // With x = 15, both next blocks sit at x 16 and 17, which is chunk 1, since chunk 0 spans
        // x 0 to 15.
        blocks += mapOf(listOf(x, 0, 5) to ore, listOf(x + 1, 0, 5) to next, listOf(x + 2, 0, 5) to next)
        server.pluginManager.callEvent(ChunkPopulateEvent(Chunk(this, 0, 0)))
    }.blocks.values.count { it == ore }

    @Test
    fun enable() {
        server
        assertEquals("BiggerOreVeins enabled (multiplier: 2.0x)", said.last())
        assertTrue("multiplier: 2.0" in config.readText())
        config.writeText("multiplier: 3.0")
        // A second server on the same folder keeps the edited file, because the default config is
        // only copied when no file exists.
        start()
        assertEquals("BiggerOreVeins enabled (multiplier: 3.0x)", said.last())
    }

    @Test
    fun reload() {
        server
        config.writeText("multiplier: 3.0")
        assertEquals("§aBiggerOreVeins reloaded (multiplier: 3.0x)", command("biggeroreveins ReLoad"))
    }

    @Test
    fun usage() {
        for (line in listOf("biggeroreveins", "biggeroreveins help")) assertEquals("§eUsage: /biggeroreveins reload", command(line))
    }

    @Test
    fun `an ore in stone gains one block of its exact material`() {
        assertEquals(2, grow(DEEPSLATE_IRON_ORE, DEEPSLATE))
    }

    @Test
    fun disable() {
        server.dispatch("stop", sender)
        assertEquals("BiggerOreVeins disabled", said.last())
    }

    @Test
    fun `an ore gains nothing outside the chunk, nor into water or ore`() {
        assertEquals(1, grow(IRON_ORE, STONE, 15))
        assertEquals(1, grow(IRON_ORE, WATER))
        assertEquals(1, grow(IRON_ORE, COAL_ORE))
    }

    @Test
    fun `netherrack and end stone are filled as stone is`() {
        assertEquals(2, grow(ANCIENT_DEBRIS, NETHERRACK))
        assertEquals(2, grow(IRON_ORE, END_STONE))
    }

    @Test
    fun `a multiplier of 1_0 changes nothing`() {
        // The folder must be made here because the lazy server has not run yet, so the plug-in has
        // not created it.
        config.apply { parentFile.mkdirs() }.writeText("multiplier: 1.0")
        assertEquals(1, grow(IRON_ORE, STONE))
    }
}
