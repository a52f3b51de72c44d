// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): the paid part of a super chat message.
package unnamed;

public class SuperChatDetails {
    public String amountDisplayString;
}
