// Stand-in for google-http-client's @JsonString (here under the name the app's package gives it): a number field
// that JSON carries as a string.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a numeric field that JSON carries as a string. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StringEncoded {
}
