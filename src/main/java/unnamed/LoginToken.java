/*
 * Gson target for a login reply. It reads the JSON keys token and refresh_token into fields that
 * have no setters.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LoginToken
{
  @SerializedName("token")
  private String token;
  @SerializedName("refresh_token")
  private String refreshToken;

  @Override
  public String toString()
  {
    return "loginToken:" + this.token + " refresh_token" + this.refreshToken;
  }

  public final String getToken()
  {
    return this.token;
  }

  public final String getRefreshToken()
  {
    return this.refreshToken;
  }
}
