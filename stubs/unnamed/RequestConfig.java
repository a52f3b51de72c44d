// Stand-in for the AppLovin SDK's ad request settings (not served here).
package unnamed;

public class RequestConfig {
}
