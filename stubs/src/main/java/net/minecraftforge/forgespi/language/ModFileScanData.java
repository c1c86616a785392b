// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.forgespi.language;

import java.lang.annotation.ElementType;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Type;

/**
 * The annotations found in one mod file's classes, as the class files hold them: only values written out
 * (no defaults), arrays as ArrayList, class values as ASM Types, enum values as ModAnnotation.EnumHolder.
 */
public class ModFileScanData {
    private final Set<AnnotationData> annotations = new LinkedHashSet<>();

    public Set<AnnotationData> getAnnotations() {
        return annotations;
    }

    /**
     * @param memberName the class name for a class annotation, the field name for a field, name and
     *                   descriptor for a method
     */
    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName, Map<String, Object> annotationData) {
    }
}
