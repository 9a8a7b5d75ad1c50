/*
 * Static holder for one Session, read through getSession; the field starts as null.
 */
package unnamed;

public final class SessionStore
{

  private static Session instance = null;

  public static Session getSession()
  {
    return SessionStore.instance;
  }
}
