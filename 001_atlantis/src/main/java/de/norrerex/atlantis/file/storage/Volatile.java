/*
 * Backend that keeps data only in the config's in-memory maps. init and destruct do nothing, and
 * every write and bulk read reports success, while single lookups resolve to null. Deletes remove
 * entries from those maps directly on the calling thread, so their futures are complete when
 * returned.
 */
package de.norrerex.atlantis.file.storage;

import com.google.gson.Gson;

import de.norrerex.atlantis.file.ClassHolder;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.NamedData;

import java.io.File;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class Volatile implements Storage
{
    @Override
    public <T extends Configuration> void init(Config<T> config, String modID, String key, String path, Gson gson, T configuration, ClassHolder<T> classes) { /* No-op */ }

    @Override
    public <T extends Configuration> void destruct(Config<T> config) { /* No-op */ }

    @Override
    public <T extends Configuration> CompletableFuture<Boolean> write(Config<T> config) { return CompletableFuture.completedFuture(true); }

    @Override
    public <T extends Configuration> CompletableFuture<Boolean> writeSpecific(Config<T> config, T data) { return CompletableFuture.completedFuture(true); }

    @Override
    public <T extends Configuration> CompletableFuture<Boolean> read(Config<T> config, boolean skipNulls) { return CompletableFuture.completedFuture(true); }

    @Override
    public <T extends Configuration> CompletableFuture<Boolean> readAll(Config<T> config, File dir, Set<String> names) { return CompletableFuture.completedFuture(true); }

    @Override
    public <T extends Configuration> CompletableFuture<T> readFromUUID(Config<T> config, UUID uuid) { return CompletableFuture.completedFuture(null); }

    @Override
    public <T extends Configuration> CompletableFuture<T> readFromName(Config<T> config, String name) { return CompletableFuture.completedFuture(null); }

    /**
     * Removes the entry from the UUID map, the filename map and, for named data, the name map,
     * then completes with what the UUID map held. Unlike the other deletes, it skips the server
     * check.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> delete(Config<T> config, T data)
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        T removed = config.getUUIDDataMap().remove(data.getUUID());
        config.getFilenameDataMap().remove(data.getUniqueName() + config.getDataFileExtension());
        if (data instanceof NamedData namedData)
            config.getNameDataMap().remove(namedData.getName());
        result.complete(removed);
        return result;
    }

    /**
     * When the server is not alive, the returned future has already been completed exceptionally
     * by isServerAlive. Otherwise it deletes only if config.get has a finished, non-null result,
     * and completes with null in every other case.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromUUID(Config<T> config, UUID uuid)
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!this.isServerAlive(result))
            return result;
        CompletableFuture<T> data = config.get(uuid);
        if (data != null && data.isDone())
            try
            {
                if (data.get() != null) return this.delete(config, data.get());
            } catch (ExecutionException | InterruptedException ignored)
            {
            }
        result.complete(null);
        return result;
    }

    /**
     * Same server check, then a name lookup; an unknown name completes with null.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromName(Config<T> config, String name)
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!this.isServerAlive(result))
            return result;
        T data = config.get(name);
        if (data != null)
            return this.delete(config, data);
        result.complete(null);
        return result;
    }
}
