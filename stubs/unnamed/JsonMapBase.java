// Stand-in for google-http-client's GenericJson (here under the name the app's package gives it): the base of the
// YouTube API's JSON models.
package unnamed;

/** A JSON object model: its keys are set through set, with the typed result of the model itself. */
public class JsonMapBase extends DataMap {

    public JsonMapBase set(String key, Object value) {
        return (JsonMapBase) super.setDynamic(key, value);
    }

    @Override
    public JsonMapBase copy() {
        return (JsonMapBase) super.copy();
    }
}
