/*
 * Wire protocols known to the server; only HTTP/1.1 is declared.
 */
package unnamed;

public enum Protocol {
    HTTP_1_1
}
