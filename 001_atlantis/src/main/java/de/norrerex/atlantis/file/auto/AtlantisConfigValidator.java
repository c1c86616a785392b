/*
 * Compile-time check for classes annotated with AtlantisConfig. Each must be assignable to
 * Configuration, Data, NamedData or PlayerData. When it is assignable to Data, it must also have
 * hashCode, equals and toString from a type other than Object, or an error lists the missing
 * methods. A class that passes no check also gets a general error naming the four accepted
 * interfaces.
 */
package de.norrerex.atlantis.file.auto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

@SupportedAnnotationTypes("de.norrerex.atlantis.file.auto.AtlantisConfig")
@SupportedSourceVersion(SourceVersion.RELEASE_17)
public class AtlantisConfigValidator extends AbstractProcessor {

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        Elements elements = this.processingEnv.getElementUtils();
        Types types = this.processingEnv.getTypeUtils();
        Messager messager = this.processingEnv.getMessager();
        List<TypeMirror> interfaces = new ArrayList<>();
        // The interface types are resolved by name from the compiler's elements, so all four must
        // be visible to the compilation.
        interfaces.add(elements.getTypeElement("de.norrerex.atlantis.file.datatypes.Configuration").asType());
        TypeMirror dataType = elements.getTypeElement("de.norrerex.atlantis.file.datatypes.Data").asType();
        interfaces.add(dataType);
        interfaces.add(elements.getTypeElement("de.norrerex.atlantis.file.datatypes.NamedData").asType());
        interfaces.add(elements.getTypeElement("de.norrerex.atlantis.file.datatypes.PlayerData").asType());
        for (Element element : roundEnv.getElementsAnnotatedWith(AtlantisConfig.class)) {
            TypeMirror type = element.asType();
            boolean valid = false;
            for (TypeMirror tm : interfaces) {
                if (types.isAssignable(type, tm)) {
                    // The Data check applies as soon as the class is assignable to Data, whichever
                    // interface matched, e.g. a Configuration that also implements Data still
                    // needs the three methods.
                    if (types.isAssignable(type, dataType)) {
                        valid = this.checkForHashCodeEqualsToString(elements, element, messager);
                    } else valid = true;
                    if (valid) break;
                }
            }
            if (!valid) messager.printMessage(Diagnostic.Kind.ERROR, "invalid AtlantisConfig implementation, must implement one of Configuration, Data, NamedData, PlayerData", element);
        }
        return true;
    }

    private boolean checkForHashCodeEqualsToString(Elements elements, Element element, Messager messager) {
        boolean hashCode = false;
        boolean equals = false;
        boolean toString = false;
        // getAllMembers includes inherited members, so a method declared in a superclass counts;
        // methods are matched by simple name only, and only those whose enclosing type is named
        // Object are ignored.
        for (Element member : elements.getAllMembers((TypeElement) element)) {
            if (member.getKind() == ElementKind.METHOD) {
                if (!member.getEnclosingElement().getSimpleName().contentEquals("Object")) {
                    if (member.getSimpleName().contentEquals("hashCode")) hashCode = true;
                    else if (member.getSimpleName().contentEquals("equals")) equals = true;
                    else if (member.getSimpleName().contentEquals("toString")) toString = true;
                }
            }
        }
        if (hashCode && equals && toString) return true;
        else {
            // Builds a comma-separated list, e.g. missing equals and toString gives "equals,
            // toString".
            String missing = "";
            if (!hashCode) missing += "hashCode";
            if (!equals) {
                if (!missing.isEmpty()) missing += ", ";
                missing += "equals";
            }
            if (!toString) {
                if (!missing.isEmpty()) missing += ", ";
                missing += "toString";
            }
            messager.printMessage(Diagnostic.Kind.ERROR, "invalid " + element.getSimpleName() + " implementation, must override " + missing, element);
            return false;
        }
    }

    private boolean containsType(List<TypeMirror> types, TypeMirror type) {
        for (TypeMirror other : types) {
            if (this.processingEnv.getTypeUtils().isSameType(type, other)) {
                return true;
            }
        }
        return false;
    }
}
