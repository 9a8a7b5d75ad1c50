/*
 * Groups requests through getCategory into four categories; BaseRequest2 defaults to PGM.
 */
package unnamed;

public enum RequestCategory
{
  SECURITY,
  CAS,
  PGM,
  SECURITY_AP;
}
