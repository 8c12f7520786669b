/*
 * Describes a named type with a Kind, indexed annotations, defaults and parameters that are
 * themselves descriptors.
 */
package app.reflect.meta;

import java.lang.annotation.Annotation;
import java.util.List;

public interface TypeDescriptor {
    String getName();

    Kind getKind();

    void initialize();

    List<Annotation> getAnnotations(int index);

    int getParameterCount();

    boolean hasDefault(int index);

    TypeDescriptor getParameter(int index);
}
