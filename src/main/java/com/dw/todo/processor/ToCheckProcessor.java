/*
 * Reports every element carrying @ToCheck as a compiler diagnostic, so flagged code cannot build
 * silently. init caches the compiler's Messager, and process, which the compiler calls after init,
 * sends each message through it. The annotation's onlyWarning flag decides between a warning and
 * an error, and its msg text is appended to the fixed prefix.
 */
package com.dw.todo.processor;

import com.dw.todo.annotation.ToCheck;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

@SupportedAnnotationTypes("com.dw.todo.annotation.ToCheck")
public class ToCheckProcessor extends AbstractProcessor{
    /**
     * Set only in init, so the print helpers depend on init having run first.
     */
    private Messager messager;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        messager = processingEnv.getMessager();
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        final Set<? extends Element> elementsAnnotatedWith =
                roundEnvironment.getElementsAnnotatedWith(ToCheck.class);
        // A round with no annotated elements returns at once and still claims the annotation.
        if (elementsAnnotatedWith == null || elementsAnnotatedWith.isEmpty()) {
            return true;
        }

        for (Element element : elementsAnnotatedWith) {
            final ToCheck toCheck = element.getAnnotation(ToCheck.class);
            // getAnnotation returns null when the element does not directly carry the annotation,
            // so such elements are skipped.
            if (toCheck == null) {
                continue;
            }
            final String msg = toCheck.msg();
            if (toCheck.onlyWarning()) {
                printWarning("find @ToCheck annotation with warning. " + msg, element);
            } else {
                // An ERROR diagnostic makes the compilation fail, which is the default unless the
                // annotation asks for a warning.
                printError("find @ToCheck annotation. " + msg, element);
            }
        }
        // Returning true claims @ToCheck so later processors are not offered it.
        return true;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares support for the newest source level the running compiler knows, rather than a
        // fixed one.
        return SourceVersion.latest();
    }

    private void printWarning(String msg, Element ele) {
        messager.printMessage(Diagnostic.Kind.WARNING, msg, ele);
    }

    private void printError(String msg, Element ele) {
        messager.printMessage(Diagnostic.Kind.ERROR, msg, ele);
    }
}
