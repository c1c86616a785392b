/*
 * Sorts a given class by which of Configuration, Data, NamedData and PlayerData it can be assigned
 * to. The class goes into each matching slot, and the other slots are null. For a PlayerData class
 * it also looks up a public constructor and public onLogin and onLogout methods that each take one
 * ServerPlayer, and logs a warning for each one it cannot find. Getters return these as Optionals,
 * and the invoke methods call the callbacks that were found on a data instance.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.file.datatypes.PlayerData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public class ClassHolder<T extends Configuration> {
    private final Class<T> configuration;
    /**
     * Each slot holds the constructor's class when it is a subtype of that type and null
     * otherwise, so one class can fill several slots at once.
     */
    private final Class<? extends Configuration> data, namedData, playerData;
    private final Constructor<? extends PlayerData> playerDataConstructor;
    /**
     * Both stay null unless the class is PlayerData and has a public method with that exact name
     * and one ServerPlayer parameter; getMethod finds only public members, inherited ones
     * included.
     */
    private final Method playerDataOnLoginCallback, playerDataOnLogoutCallback;
    private final String simpleName, canonicalName;

    public ClassHolder(String owner, Class<T> clazz) {
        this.simpleName = clazz.getSimpleName();
        this.canonicalName = clazz.getCanonicalName();
        if (Configuration.class.isAssignableFrom(clazz)) {
            this.configuration = clazz;
        } else {
            this.configuration = null;
        }
        //DATA
        if (Data.class.isAssignableFrom(clazz)) {
            this.data = clazz;
        } else {
            this.data = null;
        }
        //NAMED DATA
        if (NamedData.class.isAssignableFrom(clazz)) {
            this.namedData = clazz;
        } else {
            this.namedData = null;
        }
        //PLAYER DATA
        Constructor<? extends PlayerData> playerDataConstructor;
        Method playerDataOnLoginCallback, playerDataOnLogoutCallback;
        if (PlayerData.class.isAssignableFrom(clazz)) {
            this.playerData = clazz;
            try {
                // getConstructor matches only a public constructor whose sole parameter is
                // ServerPlayer; the cast is not checked and relies on the PlayerData test above.
                playerDataConstructor = (Constructor<? extends PlayerData>) clazz.getConstructor(ServerPlayer.class);
            } catch (NoSuchMethodException e) {
                AtlantisLogger.warn("No valid ServerPlayer constructor for data class " + owner + ":" + simpleName);
                playerDataConstructor = null;
            }
            try {
                playerDataOnLoginCallback = clazz.getMethod("onLogin", ServerPlayer.class);
            } catch (NoSuchMethodException e) {
                AtlantisLogger.warn("No valid ServerPlayer onLogin method for data class " + owner + ":" + simpleName);
                playerDataOnLoginCallback = null;
            }
            try {
                playerDataOnLogoutCallback = clazz.getMethod("onLogout", ServerPlayer.class);
            } catch (NoSuchMethodException e) {
                AtlantisLogger.warn("No valid ServerPlayer onLogout method for data class " + owner + ":" + simpleName);
                playerDataOnLogoutCallback = null;
            }
        } else {
            this.playerData = null;
            playerDataConstructor = null;
            playerDataOnLoginCallback = null;
            playerDataOnLogoutCallback = null;
        }
        // The lookups go through locals because a final field cannot be assigned both in a try and
        // in its catch; each final field is set exactly once here.
        this.playerDataConstructor = playerDataConstructor;
        this.playerDataOnLoginCallback = playerDataOnLoginCallback;
        this.playerDataOnLogoutCallback = playerDataOnLogoutCallback;
    }

    public Class<T> getConfigurationClass() {
        return this.configuration;
    }

    /**
     * V is chosen by the caller and is not checked at runtime; the same class object comes back,
     * or an empty Optional when the class is not Data.
     */
    public <V extends Configuration> Optional<Class<V>> getDataClass() {
        return Optional.ofNullable((Class<V>) this.data);
    }

    public <V extends Configuration> Optional<Class<V>> getNamedDataClass() {
        return Optional.ofNullable((Class<V>) this.namedData);
    }

    public <V extends Configuration> Optional<Class<V>> getPlayerDataClass() {
        return Optional.ofNullable((Class<V>) this.playerData);
    }

    public <V extends Configuration> Optional<Constructor<V>> getPlayerDataConstructor() {
        return Optional.ofNullable((Constructor<V>) this.playerDataConstructor);
    }

    public Optional<Method> getPlayerDataOnLoginCallback() {
        return Optional.ofNullable(this.playerDataOnLoginCallback);
    }

    public Optional<Method> getPlayerDataOnLogoutCallback() {
        return Optional.ofNullable(this.playerDataOnLogoutCallback);
    }

    /**
     * The config is used only for its name in the log line. An exception thrown inside onLogin
     * arrives wrapped in InvocationTargetException and is logged at the Settings severity, not
     * rethrown. An IllegalArgumentException from invoke, as when data is not an instance of the
     * class, is not caught. With no resolved method this returns without doing anything.
     */
    public void invokeLoginCallback(Config<T> config, PlayerData data, ServerPlayer player) {
        if (this.playerDataOnLoginCallback != null) {
            try {
                this.playerDataOnLoginCallback.invoke(data, player);
            } catch (IllegalAccessException | InvocationTargetException e) {
                AtlantisLogger.log(Settings.getSettings().getMissingCallbacksSeverity(), "No valid void onLogin(ServerPlayer) callback in data " + config.getName());
            }
        }
    }

    /**
     * Works like invokeLoginCallback but calls onLogout, with the same logging and the same early
     * return when no method was found.
     */
    public void invokeLogoutCallback(Config<T> config, PlayerData data, ServerPlayer player) {
        if (this.playerDataOnLogoutCallback != null) {
            try {
                this.playerDataOnLogoutCallback.invoke(data, player);
            } catch (IllegalAccessException | InvocationTargetException e) {
                AtlantisLogger.log(Settings.getSettings().getMissingCallbacksSeverity(), "No valid void onLogout(ServerPlayer) callback in data " + config.getName());
            }
        }
    }

    public String getSimpleName() {
        return this.simpleName;
    }

    public String getCanonicalName() {
        return this.canonicalName;
    }
}
