/*
 * Checks IPIN2Client without any server: the shape of generated request numbers, the -9 result for
 * empty, blank or over-long arguments, and the -6 result for an answer cipher that ends before any
 * encrypted body.
 */
package Alvanix.Check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class IPIN2ClientTest
{
	@Test
	public void requestNumberIsPrefixSiteTimeAndSmallNumber() throws Exception {
		IPIN2Client client = new IPIN2Client();
		long before = System.currentTimeMillis();
		// The padded site code shows trimming: " SITE " must appear as SITE right after IPIN_. The
		// first 17 digits parse as yyyyMMddHHmmssSSS and must fall between the clock readings
		// taken before and after the call.
		String requestNo = client.getRequestNO(" SITE ");
		long after = System.currentTimeMillis();

		Matcher m = Pattern.compile("IPIN_SITE(\\d{17})(\\d{1,2})").matcher(requestNo);
		assertTrue(requestNo, m.matches());
		long time = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(m.group(1)).getTime();
		assertTrue(requestNo, before <= time && time <= after);

		// With no site code the number is IPIN_ followed by 18 or 19 digits, that is, the 17-digit
		// time plus a one- or two-digit number.
		assertTrue(client.getRequestNO(), client.getRequestNO().matches("IPIN_\\d{18,19}"));
	}

	@Test
	public void emptyOrTooLongArgumentsGiveMinus9() {
		IPIN2Client client = new IPIN2Client();
		String name127 = "S".repeat(127);
		// A 127-character site code is accepted while 128 gives -9, so the limit lies between
		// them.
		assertEquals(0, client.fnRequest(name127, "KEY", "REQ", "PWD"));
		assertTrue(client.getCipherData().length() > 0);

		String[][] badRequests = {
			{"", "KEY", "REQ", "PWD"},
			{name127 + "S", "KEY", "REQ", "PWD"},
			{"SITE", " ", "REQ", "PWD"},
			{"SITE", "KEY", "REQ", ""},
		};
		for (String[] a : badRequests) {
			assertEquals(String.join(",", a), -9, client.fnRequest(a[0], a[1], a[2], a[3]));
			// A failed request also clears the cipher left by the previous successful call, so a
			// stale request is never reused.
			assertEquals("", client.getCipherData());
		}

		assertEquals(-9, client.fnResponse("", "PWD", "AAAA"));
		assertEquals(-9, client.fnResponse("SITE", "", "AAAA"));
		assertEquals(-9, client.fnDecode(" ", "PWD", "AAAA"));
		assertEquals(-9, client.fnDecode("SITE", " ", "AAAA"));
	}

	@Test
	public void cipherShorterThanHeaderDigestsAndKeyGivesMinus6() {
		byte[] shortFrame = new byte[3 + 4 + 32 + 32 + 48];
		shortFrame[0] = 2;
		shortFrame[1] = 3;
		shortFrame[2] = 4;
		System.arraycopy("SITE".getBytes(), 0, shortFrame, 3, 4);
		String cipher = Base64.getEncoder().encodeToString(shortFrame);

		assertEquals(-6, new IPIN2Client().fnResponse("SITE", "PWD", cipher));
	}
}
