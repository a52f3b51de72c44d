// Stand-in for the Facebook SDK's ShareDialog (not served here): its native-dialog handler (Builder).
package unnamed;

public class ShareDialogProvider {
    public static class Builder {
    }
}
