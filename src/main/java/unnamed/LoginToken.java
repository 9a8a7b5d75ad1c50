package unnamed;

public class LoginToken
{
  @fs(a="token")
  private String token;
  @fs(a="refresh_token")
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
