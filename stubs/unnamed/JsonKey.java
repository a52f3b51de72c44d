// Stand-in for google-http-client's @Key (here under the name the app's package gives it): marks a model field as
// a JSON key, named by value() or else by the field's name.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field mapped to a JSON key: the given name, or the field's own name when none is given. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value() default "";
}
