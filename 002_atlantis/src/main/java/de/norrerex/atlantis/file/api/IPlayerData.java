package de.norrerex.atlantis.file.api;

import net.minecraft.entity.player.ServerPlayerEntity;

/**
 * 
 * Interface for player data classes which provide the unique {@link UUID} and {@link String} name of the player.
 * 
 */
public interface IPlayerData extends INamedData {
	
	/**
	 * 
	 * Returns the entity of the player associated with this instance of data.
	 * 
	 * @return the player entity
	 */
	ServerPlayerEntity getPlayerEntity();
	
	/**
	 * 
	 * Returns the name of the file to save this data under.
	 * Defaults to the UUID toString, can be overrode.
	 * 
	 * @return the {@link String} representing the filename
	 */
	default String getFilename() {
		// Config.readPlayerData always looks for <uuid>.json, so an override here is not found by
		// that lookup.
		return this.getUUID().toString();
	}
	
}
