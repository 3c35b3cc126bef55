/*
 * Uses reflection to collect a class's public static final fields and read their values as
 * Strings; getConstantStrings builds on getConstantFields, and both return new Lists in the order
 * getFields gives.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ConstantsReader {

    /**
     * getFields already yields only public fields, inherited ones included, so the filter keeps
     * those that are also static and final.
     */
    public static List getConstantFields(Class constantSourceClass) {
        List fields = new ArrayList();
        List candidateFields = new ArrayList();

        candidateFields.addAll(Arrays.asList(constantSourceClass.getFields()));
        Iterator fieldsIterator = candidateFields.iterator();
        while (fieldsIterator.hasNext()) {
            Field candidateField = (Field) fieldsIterator.next();
            int modifiers = candidateField.getModifiers();

            if (Modifier.isStatic(modifiers)
                    && Modifier.isFinal(modifiers)
                    && Modifier.isPublic(modifiers)) {
                fields.add(candidateField);
            }
        }

        return fields;
    }

    /**
     * Values of the public static final fields of targetClass, read as Strings.
     */
    public static List getConstantStrings(Class targetClass) {
        List q = new ArrayList();

        Iterator iterator = getConstantFields(targetClass).iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();

            try {
                // A null target works because only static fields reach here; a field that throws
                // IllegalArgumentException or IllegalAccessException is skipped, so the result can
                // be shorter than the field list.
                String str = (String) field.get(null);

                q.add(str);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }

        return q;
    }
}
