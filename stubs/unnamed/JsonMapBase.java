// Stand-in for google-http-client's GenericJson (here under the name the app's package gives it): the base of the
// YouTube API's JSON models.
package unnamed;

public class JsonMapBase extends DataMap {
    @Override
    public JsonMapBase set(String name, Object value) {
        return (JsonMapBase) super.set(name, value);
    }

    @Override
    public JsonMapBase copy() {
        return (JsonMapBase) super.copy();
    }
}
