/*
 * Checks at compile time that each element annotated with DatabaseSerializable has a Java type
 * accepted by its declared SQL type. For every such element, process searches the package of the
 * element's first annotation for a type named DatabaseEncoders, its nested Defaults, and the
 * member named after the annotation's type in upper case. It then reads the classes listed in that
 * member's AllowedTypes value and reports a compile error on the element when none matches.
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

@SupportedAnnotationTypes({
	"de.norrerex.atlantis.file.DatabaseSerializable",
	"de.norrerex.atlantis.file.AllowedTypes"
})
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class DatabaseAnnotationProcessor extends AbstractProcessor {
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		Messager messager = processingEnv.getMessager();
		// The label lets a match jump straight to the next annotated element.
		nextElement:
		for (Element element : roundEnv.getElementsAnnotatedWith(DatabaseSerializable.class)) {
			DatabaseSerializable annotation = element.getAnnotation(DatabaseSerializable.class);
			String type = annotation.type();
			// Compared as a string against each allowed type's string, case-insensitively, e.g.
			// "java.lang.String".
			String javaType = element.asType().toString();
			List<TypeMirror> allowedTypes = this.getAllowedTypes(element, type);
			// null means no matching Defaults member was found, and an empty list also skips the
			// check, so both pass without error.
			if (allowedTypes == null) continue;
			try {
				if (allowedTypes.size() > 0) {
					for (TypeMirror clazz : allowedTypes) {
						if (clazz.toString().equalsIgnoreCase(javaType)) continue nextElement;
					}
					messager.printMessage(Diagnostic.Kind.ERROR, "Unsupported SQL type " + type + " for JVM type " + javaType, element);
				}
			} catch (NullPointerException ignored) {}
		}
		// Returning false leaves the annotations unclaimed so other processors can still handle
		// them.
		return false;
	}

	private List<TypeMirror> getAllowedTypes(Element self, String type) {
		// The search package comes from the element's first annotation, so DatabaseEncoders must
		// live in that annotation's package; for type "varchar" the member looked for is VARCHAR,
		// upper-cased with Locale.ROOT so the result does not depend on the build locale.
		for (Element element : processingEnv.getElementUtils().getPackageOf(self.getAnnotationMirrors().get(0).getAnnotationType().asElement()).getEnclosedElements()) {
			if (element.getSimpleName().contentEquals("DatabaseEncoders")) {
				for (Element inner : element.getEnclosedElements()) {
					if (inner.getSimpleName().contentEquals("Defaults")) {
						for (Element field : inner.getEnclosedElements()) {
							if (field.getSimpleName().contentEquals(type.toUpperCase(Locale.ROOT))) {
								return getClassArrayValueFromAnnotation(field, AllowedTypes.class, "value");
							}
						}
					}
				}
			}
		}
		return null;
	}

	// getElementValues holds only values written explicitly at the use site, so a parameter left
	// at its default adds nothing. Each array entry's value is cast to a TypeMirror, the form
	// class literals take here.
	private List<TypeMirror> getClassArrayValueFromAnnotation(Element element, Class<? extends Annotation> annotation, String paramName) {
		Elements elements = this.processingEnv.getElementUtils();
		Types types = this.processingEnv.getTypeUtils();
		List<TypeMirror> values = new ArrayList<>();
		for (AnnotationMirror am : element.getAnnotationMirrors()) {
			if (types.isSameType(am.getAnnotationType(), elements.getTypeElement(annotation.getCanonicalName()).asType())) {
				for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : am.getElementValues().entrySet()) {
					if (paramName.equals(entry.getKey().getSimpleName().toString())) {
						List<AnnotationValue> classesTypes = (List<AnnotationValue>) entry.getValue().getValue();
						for (AnnotationValue next : classesTypes) values.add((TypeMirror) next.getValue());
					}
				}
			}
		}
		return values;
	}
}
