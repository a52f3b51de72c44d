/*
 * Holds client credentials and endpoint URLs, all set once through the constructor, and renders
 * every field into one string through MessageBuilder. mSentryUrl is the only field the constructor
 * does not take, so it keeps its initializer.
 */
package unnamed;

import androidx.annotation.NonNull;

public class OpenSignalSecrets {
    public String mClientCode;
    public String mClientHmac;
    public String mClientId;
    public String mClientSecret;
    public String mSentryUrl = "";
    public String mApiConfigUrl;
    public String mApiRootUrl;

    /**
     * The parameters come in a different order from the field declarations: hmac, id, secret,
     * code, then the two URLs.
     */
    public OpenSignalSecrets(@NonNull String clientHmac, @NonNull String clientId, @NonNull String clientSecret, @NonNull String clientCode, @NonNull String apiConfigUrl, @NonNull String apiRootUrl) {
        this.mClientHmac = clientHmac;
        this.mClientId = clientId;
        this.mClientSecret = clientSecret;
        this.mClientCode = clientCode;
        this.mApiConfigUrl = apiConfigUrl;
        this.mApiRootUrl = apiRootUrl;
    }

    @Override
    public String toString() {
        // Each call passes a value, a closing quote and the next field's label, so the labels
        // chain in field order and the final call ends with a brace.
        StringBuilder b = MessageBuilder.start("OpenSignalSdkSecrets{mClientHmac='");
        MessageBuilder.append(b, this.mClientHmac, '\'', ", mClientId='");
        MessageBuilder.append(b, this.mClientId, '\'', ", mClientSecret='");
        MessageBuilder.append(b, this.mClientSecret, '\'', ", mClientCode='");
        MessageBuilder.append(b, this.mClientCode, '\'', ", mSentryUrl='");
        MessageBuilder.append(b, this.mSentryUrl, '\'', ", mApiConfigUrl='");
        MessageBuilder.append(b, this.mApiConfigUrl, '\'', ", mApiRootUrl='");
        return MessageBuilder.appendAndBuild(b, this.mApiRootUrl, '\'', '}');
    }
}
