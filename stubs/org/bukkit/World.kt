// Stand-in for the Bukkit API. Blocks are kept in memory.
package org.bukkit

import org.bukkit.Material.*
import org.bukkit.block.Block

enum class Material {
    AIR, WATER, STONE, DEEPSLATE, NETHERRACK, END_STONE,
    COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, ANCIENT_DEBRIS
}

class Tag<T>(private val values: Set<T>) {
    fun isTagged(item: T) = item in values

    companion object {
        val BASE_STONE_OVERWORLD = Tag(setOf(STONE, DEEPSLATE))
        val BASE_STONE_NETHER = Tag(setOf(NETHERRACK))
    }
}

class World {
    /**
     * Fixed at -64 for every world, whereas Bukkit gives each world's own minimum height.
     */
    val minHeight = -64
    val maxHeight = 320
    val blocks = HashMap<List<Int>, Material>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)
}

class Chunk(val world: World, val x: Int, val z: Int) {
    fun getBlock(x: Int, y: Int, z: Int) = world.getBlockAt((this.x shl 4) + x, y, (this.z shl 4) + z)
}
