package unnamed;

/**
 * An immutable state holding a chain of nodes, the current encoding type, the number of pending
 * literals and the accumulated cost in bits.
 */
public final class CostState {

  /**
   * The starting state: the chain at Node.START, type 0, no pending literals and zero cost.
   */
  public static final CostState INITIAL = new CostState(Node.START, 0, 0, 0);

  // The last node of the chain built so far.
  public final Node previous;

  // The current encoding type.
  public final int type;

  // The number of literals in the current literal chunk.
  public final int length;

  // The cumulative cost of the node chain, in bits.
  public final int cost;

  /**
   * Creates a new {@link CostState} from the previous chosen commands and the added state.
   *
   * @param previous the previous node for the series.
   * @param type the encoding type used.
   * @param length the number of literals in the current literal chunk.
   * @param cost the cost of the chosen commands.
   */
  public CostState(Node previous, int type, int length, int cost) {
    this.previous = previous;
    this.type = type;
    this.length = length;
    this.cost = cost;
  }

  /**
   * Appends a copy command to the current list of commands.
   *
   * <p>If {@literal newType} differs from the current type, a transition node is added first and
   * its length is added to the cost. The copy length then takes 4 bits for type 2 and 5 bits
   * otherwise.
   *
   * <p>Returns a new instance.
   *
   * @param newType the encoding type used.
   * @param copyLen the length to copy from the previous data.
   */
  public CostState appendCopy(int newType, int copyLen) {
    int newCost = cost;
    Node newPrevious = previous;
    if (newType != type) {
      // A transition entry packs the command in its low 16 bits and its bit length in the high
      // bits. For example, 0x00050003 gives command 3 costing 5 bits.
      final int transition = Compressor.TRANSITIONS[type][newType];
      final int cmd = transition & 0xffff;
      final int commandLen = transition >> 16;
      newPrevious = new CommandNode(newPrevious, cmd, commandLen);
      newCost += commandLen;
    }
    final int numLenBits = newType == 2 ? 4 : 5;
    newPrevious = new CommandNode(newPrevious, copyLen, numLenBits);
    newCost += numLenBits;
    // The returned state starts with a pending literal count of 0.
    return new CostState(newPrevious, newType, 0, newCost);
  }

  /**
   * Appends a distance copy command to the current list of commands.
   *
   * <p>The symbol's code for the current type takes 4 bits for type 2 and 5 bits otherwise; the
   * extra bits always take 5 bits.
   *
   * <p>Returns a new instance.
   *
   * @param symbol the distance symbol that will be used to encode the distance.
   * @param extraBits the extra bits to encode along with the symbol.
   */
  public CostState appendDistance(int symbol, int extraBits) {
    Node newPrevious = previous;
    final int numLenBits = type == 2 ? 4 : 5;
    // The distance code is looked up for the current type, and the type itself does not change.
    newPrevious = new CommandNode(newPrevious,
        Compressor.DISTANCE_CODES[type][symbol],
        numLenBits);
    newPrevious = new CommandNode(newPrevious, extraBits, 5);
    // In type 2 a distance costs 4 + 5 = 9 bits; in any other type it costs 10.
    final int totalCost = cost + numLenBits + 5;
    return new CostState(newPrevious, type, 0, totalCost);
  }

  public String toString() {
    // The "bytes" figure is the pending literal count, not a total size.
    return String.format("%s bits=%d bytes=%d", Compressor.TYPE_NAMES[type], cost, length);
  }

  /**
   * Enqueues the current literal chunk as a {@link LiteralNode}.
   *
   * <p>Returns this instance if there are no pending literals, otherwise a new instance.
   *
   * @param pos the end position of the literal chunk to be enqueued as a node.
   */
  public CostState flushLiterals(int pos) {
    if (length == 0) {
      return this;
    }
    // The chunk spans pos - length up to pos; for example, pos 10 with 3 pending literals gives a
    // node starting at 7. The cost is unchanged because each literal was already charged when it
    // was appended.
    return new CostState(
        new LiteralNode(previous, pos - length, length),
        type,
        0,
        cost);
  }

  /**
   * Appends a literal to the current list of commands.
   *
   * <p>If the current type is 2 or 4, a transition to type 0 is added first. The literal costs
   * 18 bits when the chunk holds 0 or 31 literals, 9 bits when it holds 62, and 8 bits otherwise.
   *
   * <p>Returns a new instance.
   *
   * @param pos the position in the data of the literal to compute the cost of.
   */
  public CostState appendLiteral(int pos) {
    int newCost = cost;
    Node newPrevious = previous;
    int newType = type;
    if (newType == 4 || newType == 2) {
      final int transition = Compressor.TRANSITIONS[newType][0];
      final int cmd = transition & 0xffff;
      final int commandLen = transition >> 16;
      newPrevious = new CommandNode(newPrevious, cmd, commandLen);
      newCost += commandLen;
      newType = 0;
    }
    // The first literal of a chunk and the 32nd cost 18 bits, the 63rd costs 9, and every other
    // literal costs 8.
    final int literalOverhead =
        length == 0 || length == 31
            ? 18
            : length == 62 ? 9 : 8;
    final CostState newState =
        new CostState(
            newPrevious,
            newType,
            this.length + 1,
            newCost + literalOverhead);
    // Flush once the chunk reaches 2078 literals.
    if (newState.length == 2078) {
      // The literal at pos belongs to the chunk, so the chunk ends at pos + 1.
      return newState.flushLiterals(pos + 1);
    }
    return newState;
  }

  /**
   * Determines if the state is dominated by another.
   *
   * <p>Returns true if the cost of {@literal this} plus the transition bits to the type of
   * {@literal other} is less than or equal to the cost of {@literal other}. Extra bits of 10 are
   * added if {@literal other} has pending literals and {@literal this} has none or more of them.
   *
   * @param other the other state whose cost is used to determine if this is dominating.
   */
  public boolean dominates(CostState other) {
    final int distanceBits = 10;
    int penalty = 0;
    // Adds the cost of switching from this type to the other state's type, taken from the high
    // bits of the transition entry.
    int cost = this.cost + (Compressor.TRANSITIONS[type][other.type] >> 16);
    // Example: this cost is 100, the transition is 4 bits, other has 3 pending literals and this
    // has 0. This dominates only if other.cost is at least 114.
    if (other.length > 0 && (this.length == 0 || this.length > other.length)) {
      penalty = distanceBits;
    }
    // Equal cost counts as dominating.
    return cost + penalty <= other.cost;
  }
}
