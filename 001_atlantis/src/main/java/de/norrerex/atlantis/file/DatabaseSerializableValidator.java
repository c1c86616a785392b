/*
 * Compile-time check that each field marked with DatabaseSerializable has a Java type allowed for
 * its SQL type. For every annotated field, process finds the constant in DatabaseEncoders.Defaults
 * named like the upper-cased SQL type. It reads the classes listed in an AllowedTypes annotation
 * on that constant and reports an error when none matches the field's type by name. Fields whose
 * SQL type has no constant, or whose constant lists no classes, pass without a message.
 */
package de.norrerex.atlantis.file;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

@SupportedAnnotationTypes({"de.norrerex.atlantis.file.DatabaseSerializable", "de.norrerex.atlantis.file.AllowedTypes"})
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class DatabaseSerializableValidator extends AbstractProcessor {

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        Messager messager = this.processingEnv.getMessager();
        for (Element element : roundEnv.getElementsAnnotatedWith(DatabaseSerializable.class)) {
            DatabaseSerializable annotation = element.getAnnotation(DatabaseSerializable.class);
            String type = annotation.type();
            // Types are compared by their printed names ignoring case, e.g. a field of type
            // java.util.UUID matches an allowed class printed as java.util.UUID.
            String javaType = element.asType().toString();
            List<TypeMirror> allowedTypes = this.getAllowedTypes(element, type);
            if (allowedTypes == null) continue; // couldn't find the type, skip
            try {
                if (allowedTypes.isEmpty()) continue; // no restriction declared, any JVM type is accepted
                boolean allowed = false;
                for (TypeMirror clazz : allowedTypes) {
                    if (clazz.toString().equalsIgnoreCase(javaType)) {
                        allowed = true;
                        break;
                    }
                }
                if (!allowed)
                    messager.printMessage(Diagnostic.Kind.ERROR, "Unsupported SQL type " + type + " for JVM type " + javaType, element);
            } catch (NullPointerException ignored) {}
        }
        // Returning true claims the supported annotations, so no other processor is asked about
        // them in this round.
        return true;
    }

    // Searches the package of the element's first annotation for a type named DatabaseEncoders,
    // then its nested Defaults, then a member whose simple name equals the type upper-cased with
    // the root locale. For example "uuid" matches UUID and "bool" matches BOOL, while
    // "varchar(36)" matches nothing and yields null.
    private List<TypeMirror> getAllowedTypes(Element self, String type) {
        for (Element element : this.processingEnv.getElementUtils().getPackageOf(self.getAnnotationMirrors().get(0).getAnnotationType().asElement()).getEnclosedElements()) {
            if (element.getSimpleName().contentEquals("DatabaseEncoders")) {
                for (Element inner : element.getEnclosedElements()) {
                    if (inner.getSimpleName().contentEquals("Defaults")) {
                        for (Element field : inner.getEnclosedElements()) {
                            if (field.getSimpleName().contentEquals(type.toUpperCase(Locale.ROOT))) {
                                return this.getClassArrayValueFromAnnotation(field, AllowedTypes.class, "value");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // Collects the class values of the named array member of the given annotation. The list is
    // empty when the annotation is absent or the member was not set explicitly, since
    // getElementValues holds only explicitly given values.
    private List<TypeMirror> getClassArrayValueFromAnnotation(Element element, Class<? extends Annotation> annotation, String paramName) {
        Elements elements = this.processingEnv.getElementUtils();
        Types types = this.processingEnv.getTypeUtils();

        List<TypeMirror> values = new ArrayList<>();
        for (AnnotationMirror am : element.getAnnotationMirrors()) {
            // The annotation type is resolved by its canonical name through the compiler's element
            // utilities, so it must be visible to the compilation.
            if (types.isSameType(am.getAnnotationType(), elements.getTypeElement(annotation.getCanonicalName()).asType())) {
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : am.getElementValues().entrySet()) {
                    if (paramName.equals(entry.getKey().getSimpleName().toString())) {
                        // A Class[] member appears as a list of AnnotationValues each holding a
                        // TypeMirror, because classes under compilation cannot be loaded as Class
                        // objects.
                        @SuppressWarnings("unchecked") List<AnnotationValue> classesTypes = (List<AnnotationValue>) entry.getValue().getValue();
                        for (AnnotationValue next : classesTypes) {
                            values.add((TypeMirror) next.getValue());
                        }
                    }
                }
            }
        }

        return values;
    }
}
