package unnamed;

/**
 * CTCP USERINFO request.
 */
public class ExportConfig extends CtcpEvent {
  public ExportConfig(Session session, ConnectionHolder connectionHolderA, ConnectionHolder connectionHolderB, String str, String str2) {
    super(session, connectionHolderA, connectionHolderB, str, str2);
  }

  public ExportConfig(Session session, ConnectionHolder connectionHolderA, Package exportPackage, String str, String str2) {
    super(session, connectionHolderA, exportPackage, str, str2);
  }
}
