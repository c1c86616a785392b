/*
 * Holds the atlantis settings object that AquaAPIData registers under the "atlantis" mod ID and
 * later copies into its own static fields. Each field has a plain getter and setter. getSettings
 * fetches the instance that AquaConfig currently holds, so it only works after that registration
 * has run.
 */
package de.norrerex.atlantis;

import de.norrerex.atlantis.file.api.AquaConfig;
import de.norrerex.atlantis.file.api.IConfiguration;

public class Settings implements IConfiguration {
    /**
     * Initial values of the instance passed to AquaConfig.register during AquaAPIData.register.
     */
    private boolean async = true;
    private int threadPoolSize = 10;
    private long dataSaveDelay = 30L;
    private long scheduledTaskDelay = 500L;
    private long doubleClickDelay = 500L;
    private boolean hideLoadMessages = true;
    /**
     * Fourteen days in milliseconds: 86400 s × 1000 ms × 14 = 1,209,600,000.
     */
    private long skinRefetchGapMillis = 86400L * 1000L * 14L;
    private boolean backwardsCompatible = true;

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public int threadPoolSize() {
        return this.threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public long getDataSaveDelay() {
        return dataSaveDelay;
    }

    public void setDataSaveDelay(long dataSaveDelay) {
        this.dataSaveDelay = dataSaveDelay;
    }

    public long getScheduledTaskDelay() {
        return this.scheduledTaskDelay;
    }

    public void setScheduledTaskDelay(long scheduledTaskDelay) {
        this.scheduledTaskDelay = scheduledTaskDelay;
    }

    public long getDoubleClickDelay() {
        return this.doubleClickDelay;
    }

    public void setDoubleClickDelay(long doubleClickDelay) {
        this.doubleClickDelay = doubleClickDelay;
    }

    public long getSkinRefetchGapMillis() {
        return this.skinRefetchGapMillis;
    }

    public void setSkinRefetchGapMillis(long skinRefetchGapMillis) {
        this.skinRefetchGapMillis = skinRefetchGapMillis;
    }

    public boolean isHideLoadMessages() {
        return this.hideLoadMessages;
    }

    public void setHideLoadMessages(boolean hideLoadMessages) {
        this.hideLoadMessages = hideLoadMessages;
    }

    public void setBackwardsCompatible(boolean backwardsCompatible) {
        this.backwardsCompatible = backwardsCompatible;
    }

    public boolean isBackwardsCompatible() {
        return this.backwardsCompatible;
    }

    /**
     * Looks up the config registered under this class's canonical name. Before
     * AquaAPIData.register this throws NullPointerException, because either the mod entry or the
     * config is missing.
     */
    public static Settings getSettings() {
        return AquaConfig.get("atlantis", Settings.class);
    }
}
