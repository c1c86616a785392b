/*
 * Holds a server command string and turns it into one or more concrete commands to run. A
 * CommandContext, made by prepareContext() or empty(), collects a player name, command source,
 * position and extra placeholders through chained setters. compile() then substitutes them into
 * the text and expands the first parsable entity selector. The result is an Executable, run at
 * once by execute() or handed back by defer() to run later, which sends its strings one by one to
 * ServerUtils.performCommand. TypeAdapter stores a Command in JSON as its plain string.
 */
package de.norrerex.atlantis.util.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.minecraft.command.CommandSource;
import net.minecraft.command.arguments.EntitySelector;
import net.minecraft.command.arguments.EntitySelectorParser;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.common.command.EntitySelectorManager;

public class Command {
	private final String value;

	private Command(String command) {
		this.value = command;
	}

	public static Command of(String command) {
		return new Command(command);
	}

	public static Command of(Text text) {
		return new Command(text.get());
	}

	public CommandContext prepareContext() {
		return new CommandContext(this);
	}

	/**
	 * Mutable builder; compile sets the source as a side effect when none was given, so a context
	 * reused after one compile keeps the server source.
	 */
	public static class CommandContext {
		private final Command command;
		private CommandSource source;
		private String player;
		private LevelPosition position;

		private final Map<String, String> placeholders = Maps.newHashMap();

		private CommandContext(Command command) {
			this.command = command;
		}

		public static CommandContext empty() {
			return new CommandContext(null);
		}

		/**
		 * If the object yields no player reference, the previously stored player name is left
		 * unchanged.
		 */
		public CommandContext player(Object player) {
			PlayerReference.getSafely(player).ifPresent(reference -> this.player = reference.name());
			return this;
		}

		public CommandContext player(String player) {
			this.player = player;
			return this;
		}

		public CommandContext serverSource() {
			return source(null);
		}

		/**
		 * A null player selects the server's command source; otherwise the player's own source is
		 * used.
		 */
		public CommandContext source(ServerPlayerEntity player) {
			this.source = player == null ? ServerUtils.getServer().func_195573_aM() : player.func_195051_bN();
			return this;
		}

		public CommandContext position(Entity entity) {
			return position(LevelPosition.of(entity));
		}

		public CommandContext position(LevelPosition position) {
			this.position = position;
			return this;
		}

		public CommandContext extraPlayer(String key, Object player) {
			PlayerReference.getSafely(player).ifPresent(reference -> {
				this.placeholders.put(key, reference.name());
			});
			return this;
		}

		public CommandContext placeholder(String key, Object value) {
			this.placeholders.put(key, String.valueOf(value));
			return this;
		}

		public void execute() {
			execute(this.command);
		}

		/**
		 * A null command, as with empty() and no explicit argument, does nothing.
		 */
		public void execute(Command command) {
			if (command != null)
				compile(command).execute();
		}

		public Executable defer() {
			return defer(this.command);
		}

		/**
		 * Returns the shared empty Executable when there is no command, so nothing runs later.
		 */
		public Executable defer(Command command) {
			if (command != null) return compile(command);
			else return Executable.EMPTY;
		}

		private Executable compile(Command command) {
			String value = command.value;
			Executable executable = new Executable();
			// Resolving selectors below needs a source, so the server source is the default.
			if (this.source == null)
				serverSource();

			// Built-in tokens are replaced before custom placeholders; for example player Steve
			// turns "give @p diamond" into "give Steve diamond".
			if (this.player != null)
				value = value.replace("@p", this.player);

			// Coordinates are cast to int, which truncates toward zero: an x of -3.7 becomes -3
			// and 12.9 becomes 12.
			if (this.position != null)
				value = value.replace("@x", String.valueOf((int) this.position.x()))
						.replace("@y", String.valueOf((int) this.position.y()))
						.replace("@z", String.valueOf((int) this.position.z()))
						.replace("@dim", this.position.levelKey().func_240901_a_().toString());

			for (Map.Entry<String, String> entry : this.placeholders.entrySet())
				value = value.replace("@" + entry.getKey(), entry.getValue());

			// Expand the first parsable entity selector into one command per matched entity.
			boolean selected = false;
			// Only words preceded by a space are checked, so a selector at the very start of the
			// text is not expanded.
			if (value.contains(" @")) {
				String[] words = value.split(" ");
				for (int i = 0; i < words.length; i++) {
					String word = words[i];
					if (word.startsWith("@")) {
						try {
							// A word that fails to parse is skipped, and the next word starting
							// with @ is tried.
							EntitySelector selector = EntitySelectorManager.parseSelector(new EntitySelectorParser(new StringReader(word)));
							List<? extends Entity> entities = selector.func_197341_b(this.source);
							for (Entity entity : entities) {
								// Players are inserted by their name string and other entities by
								// another identifier string; each match is passed with index i to
								// TextUtils.concatExcept to build one command.
								if (entity instanceof PlayerEntity)
									executable.add(TextUtils.concatExcept(i, entity.func_200200_C_().getString(), " ", words));
								else executable.add(TextUtils.concatExcept(i, entity.func_189512_bd(), " ", words));
							}
							// Once a selector parses, the scan stops even if it matched no entity,
							// and then no command is added at all.
							selected = true;
							break;
						} catch (CommandSyntaxException ignored) {
						}
					}
				}
			}

			// When no selector was expanded, the substituted text runs as a single command.
			if (!selected) executable.add(value);

			return executable;
		}
	}

	/**
	 * Commands run in the order they were added, and nothing here checks their outcome.
	 */
	public static class Executable {
		private static final Executable EMPTY = new Executable();
		private final List<String> commands = Lists.newArrayList();

		private Executable() {
		}

		public void add(String command) {
			this.commands.add(command);
		}

		public void execute() {
			for (String command : this.commands)
				ServerUtils.performCommand(command);
		}
	}

	/**
	 * Reads any JSON element through getAsString and writes the raw command text back as a JSON
	 * string, so a Command round-trips as plain text.
	 */
	public static class TypeAdapter implements JsonDeserializer<Command>, JsonSerializer<Command> {
		@Override
		public Command deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return of(json.getAsString());
		}

		@Override
		public JsonElement serialize(Command src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.value);
		}
	}
}
