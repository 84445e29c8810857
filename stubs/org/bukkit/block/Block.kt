// Stand-in for the Bukkit API.
package org.bukkit.block

import org.bukkit.Material
import org.bukkit.World

class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    /**
     * Setting runs no physics, unlike Bukkit.
     */
    var type: Material
        get() = world.blocks[listOf(x, y, z)] ?: Material.AIR
        set(value) { world.blocks[listOf(x, y, z)] = value }
}
