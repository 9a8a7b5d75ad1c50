/*
 * Empty abstract base for ResultListener implementations whose type parameter is a Gson
 * JsonElement type.
 */
package unnamed;

import com.google.gson.JsonElement;

public abstract class AbstractResultHandler<T extends JsonElement> implements ResultListener<T> {

}
