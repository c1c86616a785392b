/*
 * Events for the life of a configuration, carrying the Config they concern: Register when it is
 * registered, and Read, Write and Delete with the configuration object involved. The base
 * constructor is private, so these four nested classes are its only subclasses, and none of them
 * is cancelable. Register copies the owner, classes, instance and storage from the Config when it
 * is built; its path is the one value a listener can change.
 */
package de.norrerex.atlantis.meta;

import de.norrerex.atlantis.file.ClassHolder;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.storage.Storage;

import net.minecraftforge.eventbus.api.Event;

public abstract class ConfigEvent<T extends Configuration> extends Event
{
    private final Config<T> config;

    /**
     * Private, so only the nested event classes can extend this type.
     */
    private ConfigEvent(Config<T> config)
    {
        this.config = config;
    }

    public Config<T> getConfig()
    {
        return this.config;
    }

    public static class Register<T extends Configuration> extends ConfigEvent<T>
    {
        private final String modID;
        private String path;

        private final ClassHolder<T> classes;
        private final T instance;
        private final Storage storage;

        /**
         * Owner, classes, instance and storage are read from the config once, here; the getters
         * return those captured references, not fresh calls on the config.
         */
        public Register(Config<T> config, String path)
        {
            super(config);
            this.modID = config.getOwner();
            this.path = path;
            this.classes = config.getClasses();
            this.instance = config.get();
            this.storage = config.getStorage();
        }

        public String getModID()
        {
            return this.modID;
        }

        public String getPath()
        {
            return this.path;
        }

        /**
         * Lets a listener replace the path given at construction; getPath returns whichever value
         * was set last.
         */
        public void setPath(String path)
        {
            this.path = path;
        }

        public ClassHolder<T> getClasses()
        {
            return this.classes;
        }

        public T getInstance()
        {
            return this.instance;
        }

        public Storage getStorage()
        {
            return this.storage;
        }

    }

    /**
     * Carries the configuration object being read together with its Config; listeners cannot
     * cancel it.
     */
    public static class Read<T extends Configuration> extends ConfigEvent<T>
    {
        private final T object;

        public Read(Config<T> config, T object)
        {
            super(config);
            this.object = object;
        }

        public T getObject()
        {
            return this.object;
        }
    }

    public static class Write<T extends Configuration> extends ConfigEvent<T>
    {
        private final T object;

        public Write(Config<T> config, T object)
        {
            super(config);
            this.object = object;
        }

        public T getObject()
        {
            return this.object;
        }
    }
    
    public static class Delete<T extends Configuration> extends ConfigEvent<T>
    {
        private final T object;

        public Delete(Config<T> config, T object)
        {
            super(config);
            this.object = object;
        }

        public T getObject()
        {
            return this.object;
        }
    }
}
