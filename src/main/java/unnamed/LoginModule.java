package unnamed;

/**
 * Provides the login API (LoginApiProvider hands out the LoginService singleton).
 */
public final class LoginModule
{
}
