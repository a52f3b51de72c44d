// Stand-in for the Facebook SDK's on-device model description (ModelManager.TaskHandler, not served here).
package unnamed;

public class ModelInfo {
    public final String useCase;
    public final int versionId;
    public final String assetUri;
    public final String rulesUri;

    public ModelInfo(String useCase, int versionId, String assetUri, String rulesUri) {
        this.useCase = useCase;
        this.versionId = versionId;
        this.assetUri = assetUri;
        this.rulesUri = rulesUri;
    }
}
