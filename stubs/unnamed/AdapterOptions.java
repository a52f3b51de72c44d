// Stand-in for the AppLovin SDK's mediation debugger list options (not served here).
package unnamed;

public class AdapterOptions {
}
