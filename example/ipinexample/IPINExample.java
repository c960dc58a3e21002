package ipinexample;

import java.util.LinkedHashMap;
import java.util.Map;

import Alvanix.Check.IPIN2Client;
import ipinserver.IPINServerStandIn;

/**
 * Plays the site's part of one identity check, with the stand-in server answering.
 * Arguments: site code, key text, password, then the answer's fields as KEY=value.
 */
public class IPINExample
{
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: SITECODE KEYTEXT PASSWORD [FIELD=value ...]");
			System.exit(2);
		}
		String site = args[0], key = args[1], pwd = args[2];

		IPIN2Client client = new IPIN2Client();
		String requestNo = client.getRequestNO(site);
		int code = client.fnRequest(site, key, requestNo, pwd);
		System.out.println("request number: " + requestNo);
		System.out.println("fnRequest: " + code);
		System.out.println("request cipher: " + client.getCipherData());
		// A nonzero fnRequest code becomes the exit status. The tests show -9 for empty or
		// over-long arguments, and in that case getCipherData is empty and could not be answered.
		if (code != 0)
			System.exit(code);

		Map<String, String> fields = new LinkedHashMap<>();
		for (int i = 3; i < args.length; i++) {
			// The split limit of 2 keeps later '=' signs in the value, so "A=b=c" gives key A and
			// value "b=c". An argument with no '=' gets an empty value, and a repeated key keeps
			// its first position with the last value.
			String[] field = args[i].split("=", 2);
			fields.put(field[0], field.length > 1 ? field[1] : "");
		}
		String answer = new IPINServerStandIn(site, key, pwd).answer(client.getCipherData(), fields);
		System.out.println("answer cipher: " + answer);

		// Passing requestNo makes fnResponse compare it with the answer's CPREQUESTNO.
		// IPIN2ResultTest shows a mismatch gives -13 and blanks the fields.
		System.out.println("fnResponse: " + client.fnResponse(site, pwd, answer, requestNo));
		System.out.println("VNumber: " + client.getVNumber());
		System.out.println("Name: " + client.getName());
		System.out.println("Name2: " + client.getName2());
		System.out.println("DupInfo: " + client.getDupInfo());
		System.out.println("AgeCode: " + client.getAgeCode());
		System.out.println("GenderCode: " + client.getGenderCode());
		System.out.println("CPRequestNO: " + client.getCPRequestNO());
		System.out.println("BirthDate: " + client.getBirthDate());
		System.out.println("NationalInfo: " + client.getNationalInfo());
		System.out.println("AuthInfo: " + client.getAuthInfo());
		System.out.println("CoInfo1: " + client.getCoInfo1());
		System.out.println("CoInfo2: " + client.getCoInfo2());
		System.out.println("CIUpdate: " + client.getCIUpdate());
		System.out.println("CipherDateTime: " + client.getCipherDateTime());
		System.out.println("CipherIPAddress: " + client.getCipherIPAddress());
		// IPIN2ResultTest shows that a key the answer did not carry gives null here rather than an
		// empty string.
		System.out.println("IPINInfo(NAME): " + client.getIPINInfo("NAME"));
	}
}
