package Alvanix.Check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import ipinserver.IPINServerStandIn;

/** Requests read by the stand-in server, and the answers it makes read back. */
public class IPIN2ResultTest
{
	private static final String SITE = "SITE";
	private static final String KEY = "KEYTEXT";
	private static final String PWD = "PASSWORD";

	private final IPINServerStandIn server = new IPINServerStandIn(SITE, KEY, PWD);

	private static Map<String, String> fields(String... keyValues) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			fields.put(keyValues[i], keyValues[i + 1]);
		return fields;
	}

	private String answer(IPIN2Client client, String requestNo, Map<String, String> fields) throws Exception {
		assertEquals(0, client.fnRequest(SITE, KEY, requestNo, PWD));
		return server.answer(client.getCipherData(), fields);
	}

	@Test
	public void requestReadByServerAndResultReadBack() throws Exception {
		Map<String, String> sent = fields("RESULT_CODE", "0", "VNUMBER", "V123", "NAME", "홍길동",
			"UTF8_NAME", "HONG", "DUPINFO", "DUP", "GENDERCODE", "1", "AGECODE", "7",
			"BIRTHDATE", "19900101", "NATIONALINFO", "0", "AUTHMETHOD", "M", "COINFO1", "C1",
			"COINFO2", "C2", "CIUPDATE", "1");
		Set<Integer> paddings = new HashSet<>();
		// The lengths are 10, 26 and 42. Each step adds 16 plaintext bytes, so one AES block, to
		// the request cipher. Since 16 mod 3 is 1, each step shifts the Base64 remainder by one,
		// and the three runs cover padding of 0, 1 and 2 '=' signs.
		for (int svcInfoLength = 10; svcInfoLength <= 42; svcInfoLength += 16) {
			IPIN2Client client = new IPIN2Client();
			String requestNo = "R".repeat(svcInfoLength);
			String answer = answer(client, requestNo, sent);
			String request = client.getCipherData();
			paddings.add(request.length() - request.replace("=", "").length());

			assertEquals(0, client.fnResponse(SITE, PWD, answer));
			assertEquals(requestNo, client.getCPRequestNO());
			assertEquals("V123", client.getVNumber());
			assertEquals("홍길동", client.getName());
			assertEquals("HONG", client.getName2());
			assertEquals("DUP", client.getDupInfo());
			assertEquals("1", client.getGenderCode());
			assertEquals("7", client.getAgeCode());
			assertEquals("19900101", client.getBirthDate());
			assertEquals("0", client.getNationalInfo());
			assertEquals("M", client.getAuthInfo());
			assertEquals("C1", client.getCoInfo1());
			assertEquals("C2", client.getCoInfo2());
			assertEquals("1", client.getCIUpdate());
		}
		assertEquals(Set.of(0, 1, 2), paddings);
	}

	@Test
	public void resultCheckedAgainstRequestNumber() throws Exception {
		IPIN2Client client = new IPIN2Client();
		String requestNo = client.getRequestNO(SITE);
		String answer = answer(client, requestNo, fields("RESULT_CODE", "0", "NAME", "KIM", "UTF8_NAME", "KIM2"));

		assertEquals(0, client.fnResponse(SITE, PWD, answer, requestNo));
		assertEquals("KIM", client.getName());
		assertEquals("KIM2", client.getName2());

		// An expected number one character longer gives -13. The getters must then read empty, not
		// keep the values from the successful call above.
		assertEquals(-13, client.fnResponse(SITE, PWD, answer, requestNo + "1"));
		assertEquals("", client.getCPRequestNO());
		assertEquals("", client.getName());
		assertEquals("", client.getName2());
	}

	@Test
	public void decodeGivesTimeAddressAndFields() throws Exception {
		IPIN2Client client = new IPIN2Client();
		String answer = answer(client, "REQ", fields("RESULT_CODE", "0", "BIRTHDATE", "19900101"));

		assertEquals(0, client.fnDecode(SITE, PWD, answer));
		assertTrue(client.getCipherDateTime(), client.getCipherDateTime().matches("\\d{12}"));
		assertEquals(InetAddress.getLocalHost().getHostAddress(), client.getCipherIPAddress());
		// Plain data is the body after time and address, with each key and each value prefixed by
		// its byte length and a colon: CPREQUESTNO is 11, REQ 3, RESULT_CODE 11, 0 1, BIRTHDATE 9
		// and 19900101 8.
		assertEquals("11:CPREQUESTNO3:REQ11:RESULT_CODE1:09:BIRTHDATE8:19900101", client.getPlainData());
		assertEquals("19900101", client.getIPINInfo("BIRTHDATE"));
		assertNull(client.getIPINInfo("NAME"));
	}

	@Test
	public void resultCodeAndDamagedAnswers() throws Exception {
		IPIN2Client client = new IPIN2Client();
		// A numeric RESULT_CODE such as 3 is returned as the result. A non-numeric or missing one
		// gives -6.
		assertEquals(3, client.fnResponse(SITE, PWD, answer(client, "REQ", fields("RESULT_CODE", "3"))));
		assertEquals(-6, client.fnResponse(SITE, PWD, answer(client, "REQ", fields("RESULT_CODE", "X"))));
		assertEquals(-6, client.fnResponse(SITE, PWD, answer(client, "REQ", fields("NAME", "KIM"))));

		String answer = answer(client, "REQ", fields("RESULT_CODE", "0"));
		// The wrong password cannot recover the answer key, and only some negative result is
		// required here.
		assertTrue(client.fnResponse(SITE, "WRONG", answer) < 0);

		byte[] bytes = Base64.getDecoder().decode(answer);
		// Flipping the first header byte gives -6 for a frame it cannot read. Restoring it and
		// damaging the body digest instead gives -5, for a body that decrypts but does not match
		// its digest.
		bytes[0] ^= 1;
		assertEquals(-6, client.fnResponse(SITE, PWD, Base64.getEncoder().encodeToString(bytes)));
		bytes[0] ^= 1;
		bytes[3 + SITE.length()] ^= 1;	// first byte of the body digest
		assertEquals(-5, client.fnResponse(SITE, PWD, Base64.getEncoder().encodeToString(bytes)));
	}
}
