// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager, here under the name the app's
// package gives it): hands activity results to the SDK part that asked for them.
package unnamed;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
