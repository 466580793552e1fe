// Stand-in for the HMAC-SHA1 OAuth signing library (not served by a registry): signs with javax.crypto.
package oauth.signing.hmac.sha1;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigner
{
	private String key = "";
	private String baseString = "";

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setBaseString(String baseString)
	{
		this.baseString = baseString;
	}

	/** Base64 of HMAC-SHA1(key, base string). */
	public String getSignature()
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
