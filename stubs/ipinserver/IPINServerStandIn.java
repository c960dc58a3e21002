/*
 * Stand-in for the outside identity-check (IPIN) server. It is not that service, which is a
 * sign-in service these machines cannot reach: it serves one site, reads a request cipher as
 * IPIN2Client.fnRequest writes it, and answers with the fields its caller gives, encrypted as
 * IPIN2Client.fnDecode reads them. For tests and the example only; the library's jar leaves it out.
 */
package ipinserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IPINServerStandIn
{
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private final String siteCode;
	private final String keyText;
	private final String password;

	public IPINServerStandIn(String siteCode, String keyText, String password) {
		this.siteCode = siteCode;
		this.keyText = keyText;
		this.password = password;
	}

	/** Reads the site's request cipher and returns the result cipher carrying CPREQUESTNO, then the given fields. */
	public String answer(String requestCipher, Map<String, String> fields) throws GeneralSecurityException {
		byte[] request = Base64.getDecoder().decode(requestCipher);
		if (request.length < 3 || request[0] != 2 || request[1] != 3)
			throw new GeneralSecurityException("not a request header");
		int pos = 3 + request[2];
		if (!siteCode.equals(new String(request, 3, request[2])))
			throw new GeneralSecurityException("request for another site");
		byte[] digest = Arrays.copyOfRange(request, pos, pos + 32);
		pos += 64;	// the digest, then 32 bytes the server does not use
		byte[] randomKey = aes(Cipher.DECRYPT_MODE, sha256(keyText.getBytes()), Arrays.copyOfRange(request, pos, pos + 48));
		byte[] plain = aes(Cipher.DECRYPT_MODE, randomKey, Arrays.copyOfRange(request, pos + 48, request.length));
		if (!MessageDigest.isEqual(digest, sha256(plain)))
			throw new GeneralSecurityException("request digest does not match");

		// yyMMddHHmmss^IP padded to 15^svcInfo^password
		String text = new String(plain);
		String tail = "^" + password;
		if (text.length() < 29 + tail.length() || text.charAt(12) != '^' || text.charAt(28) != '^' || !text.endsWith(tail))
			throw new GeneralSecurityException("request text is not for this site's password");
		Map<String, String> result = new LinkedHashMap<>();
		result.put("CPREQUESTNO", text.substring(29, text.length() - tail.length()));
		result.putAll(fields);

		StringBuilder body = new StringBuilder(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
		body.append('^').append(text, 13, 28).append('^');
		for (Map.Entry<String, String> field : result.entrySet()) {
			body.append(field.getKey().getBytes(EUC_KR).length).append(':').append(field.getKey());
			body.append(field.getValue().getBytes(EUC_KR).length).append(':').append(field.getValue());
		}
		byte[] bodyBytes = body.toString().getBytes(EUC_KR);

		byte[] answerKey = new byte[32];
		new SecureRandom().nextBytes(answerKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] name = siteCode.getBytes();
		out.write(2);
		out.write(3);
		out.write(name.length);
		out.writeBytes(name);
		out.writeBytes(sha256(bodyBytes));
		out.writeBytes(sha256(answerKey));
		out.writeBytes(aes(Cipher.ENCRYPT_MODE, sha256(sha256(password.getBytes())), answerKey));
		out.writeBytes(aes(Cipher.ENCRYPT_MODE, answerKey, bodyBytes));
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static byte[] sha256(byte[] data) throws GeneralSecurityException {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	/** AES-128-CBC/PKCS5 with the first 16 bytes of keyAndIV as key and the last 16 as IV. */
	private static byte[] aes(int mode, byte[] keyAndIV, byte[] data) throws GeneralSecurityException {
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(mode, new SecretKeySpec(keyAndIV, 0, 16, "AES"), new IvParameterSpec(keyAndIV, 16, 16));
		return aes.doFinal(data);
	}
}
