/*
 * On every chunk population whose configured multiplier exceeds 1, scans the whole chunk for ore
 * blocks, then grows each one into nearby stone. Each ore gets an extra-block target, and a
 * randomized flood fill places it. The fill never leaves the chunk. A visited set of packed
 * coordinates keeps one expansion from checking the same position twice.
 */
package dev.kieran.biggerOreVeins

import java.util.concurrent.ThreadLocalRandom
import kotlin.collections.ArrayDeque

import org.bukkit.Material
import org.bukkit.Tag
import org.bukkit.block.Block
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.world.ChunkPopulateEvent

class OreListener(private val plugin: BiggerOreVeins) : Listener {

    /**
     * Only the six face neighbours are used, so placed ore always touches an existing vein block
     * by a face.
     */
    private val faceOffsets = listOf(
        Triple(1, 0, 0), Triple(-1, 0, 0),
        Triple(0, 1, 0), Triple(0, -1, 0),
        Triple(0, 0, 1), Triple(0, 0, -1)
    )

    /**
     * Name matching also covers deepslate and nether variants, whose enum names end in _ORE.
     */
    private fun isOre(material: Material): Boolean =
        material.name.endsWith("_ORE") || material == Material.ANCIENT_DEBRIS

    // Only allows ores to push into clean base stone — won't touch caves, water, lava, dirt etc.
    private fun isReplaceable(material: Material): Boolean =
        Tag.BASE_STONE_OVERWORLD.isTagged(material) ||
        Tag.BASE_STONE_NETHER.isTagged(material) ||
        material == Material.END_STONE

    @EventHandler
    fun onChunkPopulate(event: ChunkPopulateEvent) {
        val multiplier = plugin.config.getDouble("multiplier", 2.0)
        // At 1.0 or below there is nothing to add, so the full-height scan is skipped.
        if (multiplier <= 1.0) return

        val chunk = event.chunk
        val world = chunk.world
        val random = ThreadLocalRandom.current()

        // Ores are collected before any expansion, so ore placed in this event is never expanded
        // again in the same event.
        val ores = mutableListOf<Block>()
        for (x in 0..15) {
            for (z in 0..15) {
                for (y in world.minHeight until world.maxHeight) {
                    val block = chunk.getBlock(x, y, z)
                    if (isOre(block.type)) ores.add(block)
                }
            }
        }

        // Stochastic rounding: 2.3x multiplier means 0.3 chance of 3 ores vs 2
        val extraPerOre = multiplier - 1.0
        for (ore in ores) {
            val whole = extraPerOre.toInt()
            // For multiplier 2.3, extraPerOre is 1.3 and whole is 1, so the ore gets 2 extra
            // blocks 30% of the time and 1 otherwise.
            val extra = whole + if (random.nextDouble() < extraPerOre - whole) 1 else 0
            // This is a target only; expandVein places fewer blocks when it runs out of reachable
            // stone.
            if (extra > 0) expandVein(ore, extra, chunk.x, chunk.z, random)
        }
    }

    private fun expandVein(origin: Block, count: Int, chunkX: Int, chunkZ: Int, random: ThreadLocalRandom) {
        // Shifting by 4 multiplies by 16. For example, chunk -2 covers block x from -32 to -17.
        val chunkMinX = chunkX shl 4
        val chunkMinZ = chunkZ shl 4
        val chunkMaxX = chunkMinX + 15
        val chunkMaxZ = chunkMinZ + 15
        val world = origin.world

        val visited = HashSet<Long>()
        // The origin is marked as visited so it is never selected as a neighbour.
        visited.add(packCoords(origin.x, origin.y, origin.z))
        val frontier = ArrayDeque<Block>()
        frontier.add(origin)

        var placed = 0
        while (placed < count && frontier.isNotEmpty()) {
            // Pick a random position in the frontier — creates irregular, vein-like growth
            val current = frontier.removeAt(random.nextInt(frontier.size))

            // Shuffle face order so growth spreads in multiple directions
            for ((dx, dy, dz) in faceOffsets.shuffled(random)) {
                // This stops partway through the face loop once the target is reached.
                if (placed >= count) break

                val nx = current.x + dx
                val ny = current.y + dy
                val nz = current.z + dz

                // Never place outside the current chunk
                if (nx < chunkMinX || nx > chunkMaxX) continue
                if (nz < chunkMinZ || nz > chunkMaxZ) continue
                if (ny < world.minHeight || ny >= world.maxHeight) continue

                val key = packCoords(nx, ny, nz)
                if (key in visited) continue
                // Positions are marked before the stone check, so a rejected block is not tested
                // again from another neighbour.
                visited.add(key)

                val neighbor = world.getBlockAt(nx, ny, nz)

                // Only fill base stone, never touch caves/water/lava/etc
                if (!isReplaceable(neighbor.type)) continue

                // Each placed block copies the origin's type, so deepslate ore also spreads into
                // plain stone.
                neighbor.type = origin.type
                placed++
                frontier.add(neighbor)
            }
        }
    }

    /**
     * x fills bits 0–25, y bits 26–45 and z starts at bit 46; masking keeps negative values from
     * spilling into the next field.
     */
    private fun packCoords(x: Int, y: Int, z: Int): Long =
        (x.toLong() and 0x3FFFFFF) or ((y.toLong() and 0xFFFFF) shl 26) or ((z.toLong() and 0x3FFFFFF) shl 46)
}
