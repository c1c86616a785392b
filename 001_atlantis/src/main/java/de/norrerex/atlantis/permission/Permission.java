package de.norrerex.atlantis.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares permission nodes, found in the mods' scan data by Permissions.find(). Each entry becomes the node
 * modID + "." + ("admin." if admin) + entry; admin nodes default to ops only, others to everyone.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Permission {
    String modID();

    boolean admin() default false;

    String[] permissions();
}
