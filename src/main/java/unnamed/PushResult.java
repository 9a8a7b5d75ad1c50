/*
 * Result of a push identify request: the token that was sent and the server's reply code.
 */
package unnamed;

public interface PushResult {
    AuthToken getAuth();

    int getCode();
}
