/*
 * Lookup key made from a data class and a shared-resource flag; equals and hashCode depend on
 * these two fields alone.
 */
package unnamed;

public class LoadKey {
  public final Class<?> dataClass;
  public final boolean forSharedResource;

  public LoadKey(Class dataClass, boolean forSharedResource, ParamTag paramTag) {
    this.dataClass = dataClass;
    this.forSharedResource = forSharedResource;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof LoadKey)) {
      return false;
    }
    LoadKey loadKey = (LoadKey) obj;
    return loadKey.dataClass.equals(this.dataClass) && loadKey.forSharedResource == this.forSharedResource;
  }

  public int hashCode() {
    // Mixes the class hash with the flag. For class hash h and a true flag, the result is ((h ^
    // 1000003) * 1000003) ^ 1231; a false flag uses 1237 instead.
    return ((this.dataClass.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.forSharedResource).hashCode();
  }
}
