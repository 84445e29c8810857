// Stand-in for the Bukkit API.
package org.bukkit.event.world

import org.bukkit.Chunk

class ChunkPopulateEvent(val chunk: Chunk)
