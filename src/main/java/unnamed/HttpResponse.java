package unnamed;

/**
 * A response as the server and its route handlers see it.
 */
public interface HttpResponse {
}
