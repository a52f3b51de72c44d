/*
 * Declares the annotated fields of a fan funding event for JsonMapBase to fill. set, copy and
 * setDynamic call the base and cast the result to this class, so callers keep the concrete type.
 */
package unnamed;

import java.math.BigInteger;

public final class LiveChatFanFundingEventDetails extends JsonMapBase {
  @JsonKey
  public String amountDisplayString;

  /**
   * Sent in JSON as a string rather than a number; BigInteger keeps large values exact.
   */
  @JsonKey
  @StringEncoded
  public BigInteger amountMicros;

  @JsonKey
  public String currency;

  @JsonKey
  public String userComment;

  @Override
  public JsonMapBase set(String str, Object obj) {
    return (LiveChatFanFundingEventDetails) super.set(str, obj);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Delegates to copy, so this never actually throws CloneNotSupportedException.
    return copy();
  }

  @Override
  public LiveChatFanFundingEventDetails copy() {
    return (LiveChatFanFundingEventDetails) super.copy();
  }

  // Routed through the typed setter of the JSON base class.
  @Override
  public DataMap setDynamic(String str, Object obj) {
    return (LiveChatFanFundingEventDetails) super.set(str, obj);
  }
}
