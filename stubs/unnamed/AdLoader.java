// Stand-in for the AppLovin SDK's ad loading task (not served here): the listener its results go to.
package unnamed;

import com.applovin.sdk.AppLovinAdLoadListener;

public class AdLoader {
    public AppLovinAdLoadListener listener;
}
