/*
 * Thin wrapper that sends error, note and warning messages to the annotation processing Messager,
 * either on their own or tied to a source element.
 */
package router.messager;

import javax.annotation.processing.Messager;
import javax.lang.model.element.Element;
import javax.tools.Diagnostic;

/**
 * 包装了一层{@link Messager}
 *
 */

public class MessagerLogger {

    private Messager messager;

    public MessagerLogger(Messager messager) {
        this.messager = messager;
    }

    public void error(CharSequence msg) {
        messager.printMessage(Diagnostic.Kind.ERROR, msg);
    }

    public void note(CharSequence msg) {
        messager.printMessage(Diagnostic.Kind.NOTE, msg);
    }

    public void warning(CharSequence msg) {
        messager.printMessage(Diagnostic.Kind.WARNING, msg);
    }

    /**
     * Passing the element lets the compiler point the message at that declaration; an ERROR kind
     * also makes the compilation fail.
     */
    public void errorAt(Element element, CharSequence msg) {
        messager.printMessage(Diagnostic.Kind.ERROR, msg, element);
    }

    public void noteAt(Element element, CharSequence msg) {
        messager.printMessage(Diagnostic.Kind.NOTE, msg, element);
    }

    public void warningAt(Element element, CharSequence msg) {
        messager.printMessage(Diagnostic.Kind.WARNING, msg, element);
    }

}
