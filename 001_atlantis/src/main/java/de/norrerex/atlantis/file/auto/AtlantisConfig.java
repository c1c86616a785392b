/*
 * Runtime-visible class annotation carrying the settings for a configuration type: mod id, path,
 * storage class, load order and several flags. AtlantisConfigValidator checks at compile time that
 * annotated classes implement one of the accepted datatypes interfaces.
 */
package de.norrerex.atlantis.file.auto;

import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.storage.Flatfile;
import de.norrerex.atlantis.file.storage.Storage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
public @interface AtlantisConfig {
    String modID();
    String path();
    Class<? extends Storage> storage() default Flatfile.class;
    LoadOrder loadOrder() default LoadOrder.NORMAL;
    boolean forceLoad() default false;
    boolean lang() default false;
    // Defaults to NoConfiguration, the empty Configuration class.
    Class<? extends Configuration> storageProviderClass() default NoConfiguration.class;
    String storageProviderMethod() default "";
    boolean aon() default false;
}
