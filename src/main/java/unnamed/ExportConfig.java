package unnamed;

public class ExportConfig {
  public ExportConfig(Session session, ConnectionHolder connectionHolderA, ConnectionHolder connectionHolderB, String str, String str2) {
  }

  public ExportConfig(Session session, ConnectionHolder connectionHolderA, ExportPackage exportPackage, String str, String str2) {
  }
}
