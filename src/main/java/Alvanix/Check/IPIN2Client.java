/*
 * Builds and reads a framed, two-layer AES message for an identity-check exchange, with all state
 * kept on one instance. fnRequest joins a text with carets, hashes it and encrypts it with a fresh
 * random key. That key is encrypted under a key taken from SHA-256 of the caller's key parameter,
 * and header, digests and ciphertexts are packed into one byte frame, Base64-encoded into
 * strCipherData. fnResponse calls fnDecode, which reverses that layout, checks the digest and
 * splits the text into time, address and a length-prefixed field list; fnResponse then copies
 * named fields into the instance fields the getters return. Call fnRequest or fnResponse before
 * the matching getters, since each resets the fields it fills.
 */
package Alvanix.Check;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IPIN2Client 
{
	private int   nLength;
	private int   nIndex;
	private int   nIPINPosition;
	private int   nIPINLength;
	private int   nCount;

	private int  nBlockIV;
	private int  nBlockKey;
	private int  nBlockEncData;
	private int  nBlock;

	private int count;
	private int len;
	private int nOffset;

	private static short    pad = 0x03;
	private static short    seed = 0x0d;
	private static short	byRsfsi = 0x10;

	/**
	 * These three are set only by fnDecode from the decrypted text: the first 12 characters, the
	 * 15 characters after the first '^', and everything after the second '^'. Every failure path
	 * resets them to "".
	 */
	private String  CipherDateTime = "";
	private String  CipherIPAddress = "";
	private String  PlainData = "";
	/**
	 * This group is filled by fnResponse from PlainData and reset to "" at the start of every
	 * fnResponse call; a field missing from PlainData leaves null here, because findField returns
	 * null.
	 */
	private String  VNumber = "";
	private String  Name = "";
	private String  Name2 = "";
	private String  DupInfo = "";
	private String  AgeCode = "";
	private String  GenderCode = "";
	private String  CPRequestNO = "";
	private String  BirthDate = "";
	private String  NationalInfo = "";
	private String  AuthInfo = "";
 
	/**
	 * Holds the Base64 frame from the last fnRequest; it is reset to "" when that method starts,
	 * so a failed request leaves it empty.
	 */
	private String  	strCipherData = "";

  	private String  	CoInfo1 = "";
  	private String  	CoInfo2 = "";
 	private String  	CIUpdate = "";

	private static short    			mtu = 0x10;
	/**
	 * 32 bytes, the length of a SHA-256 digest; both digest slots in the frame use this size.
	 */
	private static short      			cms_sig_max = 0x20;
 	/**
 	 * 48 bytes, the AES-CBC/PKCS5 ciphertext length of a 32-byte random key: two full blocks plus
 	 * one padding block.
 	 */
 	private static short      			cms_sig_encrypted_max = 0x30;
	/**
	 * fnRequest writes this as frame byte 0; checkHeader rejects any frame whose byte 0 differs,
	 * returning -7.
	 */
	private static byte        			cms_version = 0x02;
	/**
	 * fnRequest writes this as frame byte 1; checkHeader does not test it.
	 */
	private static byte        			cms_ip = 0x03;

	/**
	 * Standard Base64 alphabet used by encodeBase64; the array index is the 6-bit value.
	 */
	private static byte base64Alphabet[];
	private static byte base64Reverse[];

	static {
		base64Alphabet = new byte[]{	
		   'A','B','C','D','E', 
		   'F','G','H','I','J', 
		   'K','L','M','N','O', 
		   'P','Q','R','S','T', 
		   'U','V','W','X','Y', 
		   'Z','a','b','c','d', 
		   'e','f','g','h','i', 
		   'j','k','l','m','n', 
		   'o','p','q','r','s', 
		   't','u','v','w','x', 
		   'y','z','0','1','2', 
		   '3','4','5','6','7', 
		   '8','9','+','/'}; 
		// 128 entries cover ASCII; characters outside the alphabet, including '=', keep the
		// default 0, so padding decodes as zero bits.
		base64Reverse = new byte[128];
		// reverse lookup table: character -> 6-bit value
		for(int i=0; i<base64Alphabet.length; i++)
			base64Reverse[base64Alphabet[i]] = (byte)i;
	}
	
 	/**
 	 * The AES helpers ask for the SunJCE provider by name; Security.addProvider returns -1 and
 	 * changes nothing when that provider is already installed.
 	 */
 	public IPIN2Client(){
		Security.addProvider(Security.getProvider("SunJCE"));
 	}

	public String getRequestNO()
	{
 		return getRequestNO("");
 	}
	/**
	 * Result is "IPIN_" + trimmed sitecode + a 17-digit timestamp + a number from 0 to 99, so
	 * sitecode "AB" gives "IPIN_AB" followed by the timestamp digits and one or two more. If
	 * building fails, as when a null sitecode throws on trim, only the timestamp is returned.
	 */
	public String getRequestNO(String sitecode){	//style("yyyyMMddHHmmssSSS")
		StringBuffer  sb = new StringBuffer();

		Date now = new Date(System.currentTimeMillis());

		SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyyMMddHHmmssSSS" );	
		String resultdate;

		try{
		   	sb.append("IPIN_");
		   	sb.append(sitecode.trim());
		   	sb.append(dateFormat.format(now));
		   	// The suffix has no fixed width, so the total length varies by one character.
		   	sb.append(randomNonNegativeInt() % 100);
		   	resultdate = sb.toString();
		}
		catch ( Exception e ){
			resultdate = dateFormat.format(now);
		} 

		return resultdate;
	}
	/**
	 * Returns 0 on success, -9 for a blank or over-127-character service name, a blank key
	 * parameter or an empty password, and -2 when encryption fails or a step throws. Frame layout:
	 * 3-byte header, service-name bytes, 32-byte digest of the plain text, 32-byte digest of a
	 * random number, 48-byte encrypted random key, then the AES ciphertext of the plain text.
	 */
	public int fnRequest(String SvcName, String KeyParam , String svcInfo, String IPINPwdParam){
	
  		byte    arrRandomKeyData[]=null;
  		byte    arrRandomKeyCipherData[]=null;
 
  		byte    arrIPINDataForEncrypt[]=null;
  
  		byte    arrKey[]=null;
  		byte    arrIV[]=null;
  		byte    arrCipherData[] = null;
    
 		byte    arrTimeStampDigest[]=null;
  
  		byte    arrCipherHeader[] = null;
  		byte	arrServiceName[] = null;
  		int retval = 0;
   		// Cleared first so getCipherData never hands back an earlier frame after this call fails.
   		strCipherData= "";	

	  	// Header byte 2 stores the name length as a signed byte, which fnDecode reads back; this
	  	// check bounds the trimmed character count at 127.
	  	if (SvcName.trim().length() == 0 || SvcName.trim().length() > 127 || KeyParam.trim().length() == 0  || IPINPwdParam.length() == 0){
		  	//#Error -9: 인자 정보중 하나가 잘못되었습니다.
			// #Error -9: Invalid Argument value.
   		  	retval = -9;
   	  	}
	  	else{
			Date today = new Date(System.currentTimeMillis());
			// Twelve digits, matching the 12 characters fnDecode expects before the first '^'.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ( "yyMMddHHmmss" );
		    String currentDate = mSimpleDateFormat.format(today);	
			//입력 데이터 공백제거
			String strServiceName = SvcName.trim();
			String strKeyParam = KeyParam.trim();
		  	StringBuffer sb = new StringBuffer();
			try{
				arrServiceName  = strServiceName.getBytes();	//업무서비스명
		 	  	int len         = arrServiceName.length;
		
			  	arrCipherHeader = new byte[3];
		
			  	arrCipherHeader[0]=cms_version;	//CMS Ver
		 	  	arrCipherHeader[1]=cms_ip;	//CMS IP
		  		arrCipherHeader[2]=(byte)len;         	//Service name Length
		  		// nTotal grows as each fixed-size part is counted; with a 5-byte name it is 8
		  		// here, then 8 + 32 + 32 + 48 = 120 before the ciphertext length is added.
		  		int nTotal = len + arrCipherHeader.length;	//total length of the request frame

			  	// The plain text is "time^address^svcInfo^password"; the two fixed-width prefixes
			  	// put the carets at characters 12 and 28, which fnDecode checks.
			  	sb.append(currentDate);
			  	sb.append('^');
			  	sb.append(getLocalIpPadding());
			  	sb.append('^');
			  	sb.append(svcInfo);
			  	sb.append('^');
			  	sb.append(IPINPwdParam);
	
	   			// Digest of the plain text before encryption; fnDecode recomputes it over the
	   			// decrypted bytes and compares the two with hashMatches.
	   			arrTimeStampDigest = sha256Bytes(sb.toString().getBytes());
				nTotal = nTotal + cms_sig_max;
				// Digest of a time-seeded random integer; it fills the second 32-byte slot of the
				// frame.
				arrRandomKeyData = sha256Bytes(Integer.toString(randomNonNegativeInt()).getBytes());
		   	  	nTotal = nTotal + cms_sig_max;

				// Outer key: the first 16 digest bytes become the AES-128 key and the last 16 the
				// IV.
				byte[] arrKeyDigest = sha256Bytes(strKeyParam.getBytes());
		   	 	arrKey = new byte[16];
		   	 	arrIV  = new byte[16];
	  	   	  	for(int i=0; i < 16; i++)	{//Key, IV
		       	  	arrKey[i] = arrKeyDigest[i];
		     		arrIV[i] = arrKeyDigest[i + 16];
	   	   	  	}
		   	  	
			   	// Per-request key material: SHA-256 of 20 SecureRandom bytes gives 32 bytes, split
			   	// below into a 16-byte key and a 16-byte IV for the inner layer.
			   	SecureRandom randomObj = new SecureRandom();
			   	byte byRand[] = new byte[20];
			   	randomObj.nextBytes( byRand );
		   		byte[] arrRandom = sha256Bytes(byRand);	//Random Key Value
		   		// Encrypting 32 bytes with PKCS5 padding yields exactly 48 bytes, the size of the
		   		// encrypted-key slot copied below.
		   		arrRandomKeyCipherData = aesEncrypt(arrKey,arrIV,arrRandom);

		   		if(arrRandomKeyCipherData != null){
		   			nTotal = nTotal + cms_sig_encrypted_max;
		            arrKey = new byte[16];
		            arrIV  = new byte[16];
		
		   			for(int i=0; i<16; i++){
		      			arrKey[i] = arrRandom[i];
		      			arrIV[i] = arrRandom[i+16];
		   			}
		   			// The plain text is encrypted with the per-request key; its length varies, so
		   			// it goes last and fills the rest of the frame.
		   			arrCipherData = aesEncrypt(arrKey, arrIV, sb.toString().getBytes());
		   			if(arrCipherData != null){ 
		   				int nCipherLength = arrCipherData.length;
		            	// nCount walks the frame; each loop advances it by the length of its part,
		            	// and together the loops fill exactly nTotal + nCipherLength bytes.
		            	arrIPINDataForEncrypt = new byte[nTotal + nCipherLength];
		            	int nCount = 0;
		
		    			for(int i=0; i<3; i++, nCount++)	
		      				arrIPINDataForEncrypt[nCount] = arrCipherHeader[i];
		         		for(int i=0; i<len; i++, nCount++)
		            		arrIPINDataForEncrypt[nCount] = arrServiceName[i];
    
						//업무서비스 데이터 SHA-256
		            	for(int i=0; i<cms_sig_max; i++, nCount++)
		               		arrIPINDataForEncrypt[nCount]=arrTimeStampDigest[i];
	
	 					//Random Key Value SHA-256
						for(int i=0; i<cms_sig_max; i++, nCount++)
		               		arrIPINDataForEncrypt[nCount]=arrRandomKeyData[i];
	
						//암호화된 Random Key
						for(int i=0; i<cms_sig_encrypted_max; i++, nCount++)
		               		arrIPINDataForEncrypt[nCount]=arrRandomKeyCipherData[i]; 
	
    	            	//업무서비스 원문을 Random Key로 암호화한 데이터
		            	for(int i=0; i<nCipherLength; i++, nCount++)
		               		arrIPINDataForEncrypt[nCount]=arrCipherData[i]; 
		
						// Only this successful path sets strCipherData, which the caller reads
						// through getCipherData.
						this.strCipherData = encodeBase64(arrIPINDataForEncrypt) ;	 
	     			}
		   	   		else{
		     			//#Error -2: 요청정보 암호화시 문제가 발생했습니다.
		     			//#Error -2: Error occurred during encrypting request data.
		     			System.out.println( "IPIN2Client Error arrCipherData is null"  );
	 			 		System.out.println( "[" + SvcName + "]"  );
		     			retval = -2;
		   	   		}
		   		}
		   		else{
		    		//#Error -2: 요청정보 암호화시 문제가 발생했습니다.
					//#Error -2: Error occurred during encrypting request data.
		    		System.out.println( "IPIN2Client Error arrRandomKeyCipherData is null" );
			 		System.out.println( "[" + SvcName + "]" );
		    		retval = -2;
		   		}
			}
			catch ( Exception e ) {
					// Exceptions from hashing, copying or encoding land here and give -2.
					System.out.println( "IPIN2Client Error Exception" );
					e.printStackTrace();
					retval = -2;
	  		}      
	  	}

        return retval;
	}
	public String getCipherData(){
		return this.strCipherData;
	}

	/**
	 * Convenience overload; passing an empty RequestNO skips the request-number match in the
	 * four-argument form.
	 */
	public int fnResponse(String SvcName, String IPINPwdParam, String strCipherData){
		return fnResponse(SvcName,IPINPwdParam,strCipherData,"");
	}
	
	/**
	 * Returns the server's numeric RESULT_CODE when decoding works, fnDecode's negative code when
	 * decoding fails, -6 when RESULT_CODE is missing or not all digits, -13 when a non-blank
	 * RequestNO differs from the returned CPREQUESTNO, and -4 on any exception.
	 */
	public int fnResponse(String SvcName, String IPINPwdParam, String strCipherData, String RequestNO){
	    int retval = 0;
	    
		//// 초기화 start
		this.VNumber = "";
		this.Name = "";
		this.Name2 = "";
		this.DupInfo = "";
		this.AgeCode = "";                                             //나이
		this.GenderCode = "";                                          //성별
		this.CPRequestNO = "";                                         //CP RequestNO
		this.BirthDate = "";                                           //생년월일 
 		this.NationalInfo = "";                                        //내/외국인 정보
		this.AuthInfo = "";                                            //인증 정보
		this.CoInfo1 = "";                                                 //연계정보
		this.CoInfo2 = "";                                                 //연계정보
		this.CIUpdate = "";
		//// 초기화 end

		try {
			retval = fnDecode(SvcName, IPINPwdParam, strCipherData);	
			if(retval == 0) {		   
	           	String strResultCode = findField(PlainData, "RESULT_CODE");
	            if(strResultCode == null || !isDigits(strResultCode)){
		            retval = -6;
					this.CipherDateTime = "";
					this.CipherIPAddress = "";
					this.PlainData = "";
		        }
		        else{
					// From here the return value is the server's code, so "0" becomes 0; the
					// fields below are filled whatever that code is.
					retval = Integer.parseInt(strResultCode);
	        	   	CPRequestNO         = findField(PlainData, "CPREQUESTNO");   	//cp request number
	
					// A blank RequestNO disables this check; otherwise a mismatch clears the
					// decoded text and request number and leaves the other result fields empty.
					if( !RequestNO.trim().equals("") && !CPRequestNO.equals(RequestNO))
					{
		 	  			retval = -13;
						this.CipherDateTime = "";
						this.CipherIPAddress = "";
						this.PlainData = "";
						this.CPRequestNO = "";
					}
					else
					{
		            	this.VNumber         = findField(PlainData, "VNUMBER");
		            	this.Name            = findField(PlainData, "NAME");            //이름
		            	this.Name2           = findField(PlainData, "UTF8_NAME");       //UTF8 이름
		            	this.DupInfo         = findField(PlainData, "DUPINFO");         //중복가입확인값
		            	this.GenderCode      = findField(PlainData, "GENDERCODE");      //성별코드
		            	this.AgeCode         = findField(PlainData, "AGECODE");         //나이코드
		            	this.BirthDate       = findField(PlainData, "BIRTHDATE");       //생년월일
		            	this.NationalInfo    = findField(PlainData, "NATIONALINFO");    //내/외국인정보
		            	this.AuthInfo        = findField(PlainData, "AUTHMETHOD");      //인증수단 정보
	
		            	this.CoInfo1         = findField(PlainData, "COINFO1");         //CP 응용 데이터
		            	this.CoInfo2         = findField(PlainData, "COINFO2");         //CP 응용 데이터
						this.CIUpdate		= findField(PlainData, "CIUPDATE");
					}
				}
		  	}
		} catch ( Exception e ){
			retval = -4;
		}

		return retval;
	}
	/**
	 * On success returns 0 and sets CipherDateTime, CipherIPAddress and PlainData. Otherwise they
	 * stay "" and it returns -9 for bad arguments, -6 for a bad header, a short frame, an
	 * undecryptable key or malformed text, -5 for a digest mismatch, and -4 for an exception or
	 * failed data decryption.
	 */
	public int fnDecode(String SvcName, String IPINPwdParam, String encData){

		byte    arrIV[]=null;
		byte    arrKey[]=null;

		byte    arrRandomKey[]=null;
		byte    arrRandomIV[]=null;
		byte    arrRandomKeyCipher[]=null;

		byte    arrIPINRespData[]=null;
 
		int	    intIPINInfoLength = 0;
 
		byte    arrDataDigest[] = null;
		byte    arrRandomDigest[] = null;
		byte    arrIPINInfo[] = null;
 
	  	// Cleared before anything else so a failed decode never leaves text from an earlier call.
	  	CipherDateTime = "";
	  	CipherIPAddress = "";
	  	PlainData = "";
		int 	retval = 0;

	  	if (SvcName.trim().length() == 0 || SvcName.trim().length() > 127 || IPINPwdParam.trim().length() == 0){
		  	//#Error -9: 인자 정보중 하나가 잘못되었습니다.
			// #Error -9: Invalid Argument value.
   		  	retval = -9;
   	  	}
		else{
			//입력값 공백제거
			String strServiceName = SvcName.trim();
			String strPwd = IPINPwdParam.trim();
			try{
				//암호화 데이터 Base64 Decoding
				byte[]  arrRequestData = decodeBase64( encData );
					 
				//IPIN 서버에 전송된 Data중 앞의 3byts Header값을 읽어오고, 결과값의 유효성 검증
				if(arrRequestData != null && checkHeader(arrRequestData) == 0){
					int nDataLength = arrRequestData.length;
					// Header byte 2 is the service-name length; the name bytes are skipped by
					// starting past them.
					int nServiceNameLength  = arrRequestData[2];
					int nDataPosition = 3 + nServiceNameLength;
					// Strictly greater, so at least one byte of data ciphertext must follow the 3
					// + n + 32 + 32 + 48 fixed bytes; with a 5-byte name the frame must exceed 120
					// bytes.
					if (nDataLength > nDataPosition+cms_sig_max+cms_sig_max+cms_sig_encrypted_max){
							
						//업무서비스 데이터 SHA-256
						arrDataDigest = new byte[cms_sig_max];
						for(int i=0; i<cms_sig_max; i++, nDataPosition++)
							arrDataDigest[i] = arrRequestData[nDataPosition];

						//Random Key Value SHA-256
						arrRandomDigest = new byte[cms_sig_max];
						for(int i=0; i<cms_sig_max; i++, nDataPosition++)
							arrRandomDigest[i] = arrRequestData[nDataPosition];
		
						//암호화된 Random Key
						arrRandomKeyCipher = new byte[cms_sig_encrypted_max];
						for(int i=0; i<cms_sig_encrypted_max; i++, nDataPosition++)
							arrRandomKeyCipher[i] = arrRequestData[nDataPosition];
						
						sha256Text(strServiceName + strPwd);
						
						//SHA-256 Key
						byte[] arrKeyDigest = sha256Bytes(sha256Bytes(strPwd.getBytes()));
						arrKey = new byte[16];
						arrIV  = new byte[16];
						
						for(int i=0; i<16; i++){
							arrKey[i] = arrKeyDigest[i];
							arrIV[i]  = arrKeyDigest[i + 16];
						}

						//Random Key Value 복호화
						byte[] arrRandom = aesDecrypt(arrKey,arrIV,arrRandomKeyCipher);
						
						if(arrRandom != null){
							//업무서비스 암호화 데이터
							intIPINInfoLength = nDataLength-nDataPosition;//데이터길이
							arrIPINInfo = new byte[intIPINInfoLength];
							for(int i=0; i<intIPINInfoLength; i++, nDataPosition++)
								arrIPINInfo[i] = arrRequestData[nDataPosition];

							arrRandomKey = new byte[16];
							arrRandomIV  = new byte[16];
							for(int i=0; i<16; i++){
								arrRandomKey[i] = arrRandom[i];
								arrRandomIV[i]  = arrRandom[i + 16];
							}
							
							//=================
							//업무서비스 복호화
							//=================
							arrIPINRespData = aesDecrypt(arrRandomKey,arrRandomIV,arrIPINInfo);
							
							if(arrIPINRespData != null){
								// The first 32-byte slot must equal SHA-256 of the decrypted
								// bytes, which rejects a wrong inner key or altered data.
								if(hashMatches(arrDataDigest, sha256Bytes(arrIPINRespData))){	
									String strOutput = new String(arrIPINRespData, "euc-kr");
									// Checks the layout built in fnRequest: a 12-character time,
									// '^', a 15-character padded address, '^' at index 28, then
									// the field list from index 29.
									if(arrIPINRespData.length >= 29 && strOutput.charAt(12)=='^' && strOutput.charAt(28)=='^'){
				  	  	 				CipherDateTime = strOutput.substring(0, 12);
					       				// Still padded with spaces; getCipherIPAddress trims it.
					       				CipherIPAddress = strOutput.substring(13, 28);
										PlainData = strOutput.substring(29);
									}
 									else{	 							 
					   	     			//#Error -6: 결과정보 복호화시 문제발생하였습니다.
			   	  						//#Error -6: Error occurred during decrypting result data.
			 	  	  	 				retval = -6;
										CipherDateTime = "";
										CipherIPAddress = "";
										PlainData = "";
									}
			    				} 
								else{
			    	       			//#Error -5: 결과정보 인증 실패({0})하였습니다.
			    	       			//#Error -5: Error occurred during checksum result data.
			    	       			retval = -5;
									CipherDateTime = "";
									CipherIPAddress = "";
									PlainData = "";
			    	    		}
							}
    						else{
     							//#Error -4: 결과정보 복호화시 문제발생하였습니다.
     							//#Error -4: Error occurred during decrypting result data.
     							retval = -4;
			    	    		CipherDateTime = "";
								CipherIPAddress = "";
								PlainData = "";
    						}
						}
					    else{
    						//#Error -6: 결과정보 복호화시 문제발생하였습니다.
    						//#Error -6: Error occurred during decrypting result data.
    						retval = -6;

    						CipherDateTime = "";
							CipherIPAddress = "";
							PlainData = "";
    					}
					}
				   	else{
  	     			//#Error -6: 결과정보 복호화시 문제발생하였습니다.
  	     			//#Error -6: Error occurred during decrypting result data.
  	     			retval = -6;

    				CipherDateTime = "";
					CipherIPAddress = "";
					PlainData = "";
  					}
				}
			    else{
 	  	  			//#Error -6: 결과정보 복호화시 문제발생하였습니다.
 		  	  		//#Error -6: Error occurred during decrypting result data.
 		  	  		retval = -6;

    				CipherDateTime = "";
					CipherIPAddress = "";
					PlainData = "";
 				}
			}
			catch ( Exception e ) {
				retval = -4;
 			}
 	    }

        return retval;
	}
   
	public String getVNumber(){
		return this.VNumber;
 	}

	public String getName(){
  	  	return this.Name;
 	}
 
	public String getName2(){
  	  	return this.Name2;
 	}

	public String getDupInfo(){
  	  	return this.DupInfo;
	}
 
	public String getAgeCode(){
  	  	return this.AgeCode;
	}
 
	public String getGenderCode(){
  	  	return this.GenderCode;
	}

	public String getCPRequestNO(){
   	  	return CPRequestNO;
	}

	public String getBirthDate(){
  	 	return this.BirthDate;
	}

	public String getNationalInfo(){
  	  	return this.NationalInfo;
	}

	public String getAuthInfo(){
  		return this.AuthInfo;
	}
	
	public String getCoInfo1(){
        return this.CoInfo1;
    }

	public String getCoInfo2(){
 		return this.CoInfo2;
 	}

	public String getCIUpdate(){
 		return this.CIUpdate;
 	}

	public String getCipherDateTime(){
 		return this.CipherDateTime;
	}

	public String getCipherIPAddress(){
 		// Trims the space padding that getLocalIpPadding added to reach 15 characters.
 		return this.CipherIPAddress.trim();
	}

	/**
	 * Looks up any field in the last decoded text; returns null when the field is absent or the
	 * list is malformed.
	 */
	public String getIPINInfo(String strParameterName){
	  	return findField(PlainData, strParameterName);
	}

	public String getPlainData(){
 		return this.PlainData;
	}

   	/**
   	 * Each call seeds a new Random with the current time in milliseconds.
   	 */
   	private static int randomNonNegativeInt(){
		Random rand = new Random(System.currentTimeMillis());
		return Math.abs(rand.nextInt());
	}

	/**
	 * Ignores c and always searches for ':' from nStart; it returns -1 when none is found, which
	 * sliceToString rejects, so findField returns null.
	 */
	private static int indexOfColon(byte[] bytes, char c, int nStart){
    		int nLen = bytes.length;
    		for(int i=nStart; i<nLen; i++)
    		   if(bytes[i] == ':')
    		      return i;
    		return -1;
    	}

    	/**
    	 * Decodes bytes [nStart, nEnd) as EUC-KR; returns null for an out-of-range or reversed
    	 * span, including nEnd = -1, and "" for an empty one.
    	 */
    	private static String sliceToString(byte[] bytes, int nStart, int nEnd){
       	 	if(nStart < 0 || nStart > nEnd || nEnd > bytes.length)
       	    		return null;
       	 	if(nStart == nEnd)
       	    		return "";
       	 	int i;
       	 	byte[] tmp = new byte[nEnd-nStart];
       	 	try{
       	    		for(i=0; i<tmp.length; i++)
       	       			tmp[i] = bytes[nStart+i];
       	    		return new String(tmp,"euc-kr");
       	 	} catch(Exception e) {}
       	 	return null;
	}
  	
   	/**
   	 * Accepts ASCII digits only; null and "" give false, so findField rejects an empty length
   	 * prefix.
   	 */
   	private static boolean isDigits(String str){
    		int nLen;
    		char c;
    
		if(str == null || str.equals("")) 
			return false;
	    	nLen = str.length();  	      
    		for(int i=0; i<nLen; i++){
       			c = str.charAt(i);
       			if(c < '0' || c > '9')
          			return false;
    		}
    		return true;
    	}

    	// fields are encoded as "<keyLength>:<key><valueLength>:<value>..."
    	private static String findField(String strSource, String strField){
		// Lengths count EUC-KR bytes, not characters. Looking up "NAME" in "4:NAME3:Kim": the
		// colon at 1 gives length 4, the key is bytes 2–5, the next colon at 7 gives length 3, and
		// the value is bytes 8–10, "Kim". Any malformed prefix or a missing field ends in null.
		int nStart=0, nLen, nPosition;
	       	String strValue;
    	   	byte[] bytesSource ;
       		String strTmp, strKey;
    
		try{
    			bytesSource = strSource.getBytes("euc-kr");
	       	  	nLen = bytesSource.length;
       	    		while(nStart < nLen){
       	    			nPosition = indexOfColon(bytesSource, ':', nStart);
       	      			strTmp = sliceToString(bytesSource, nStart, nPosition);
       	      			if(strTmp == null || strTmp.equals("") || !isDigits(strTmp))
       	     				return null;
					nStart = nPosition + 1;
       	      			nPosition = Integer.parseInt(strTmp);
       	      			strKey = sliceToString(bytesSource, nStart, nStart+nPosition);
       	      			// A key length of 0 produces "" and stops the scan with null.
       	      			if(strKey == null || strKey.equals(""))
       	     				return null;
       	      			nStart += nPosition;
       	      			nPosition = indexOfColon(bytesSource, ':', nStart);
       	      			strTmp = sliceToString(bytesSource, nStart, nPosition);
       	      			if(strTmp == null || strTmp.equals("") || !isDigits(strTmp))
       	     				return null;
	 			nStart = nPosition + 1;
        	  		nPosition = Integer.parseInt(strTmp);
		        	// 원하는 필드명을 찾을 경우
       	      			if(strKey.equals(strField)){
       	      				strValue = sliceToString(bytesSource, nStart, nStart+nPosition);
       	     				if(strValue != null)
							return strValue;
       	   				return null;
       	      			}
       				// A non-matching value is skipped by its declared length, landing on the next
       				// key's length prefix.
       				nStart += nPosition;
       	   		}
       	   
		}
       	 	catch(Exception e){ }
       	 	return null;
   	}

    	/**
    	 * Strips trailing '=', then maps each character to its 6-bit value. The output length is
    	 * the unpadded character count minus a quarter of the padded length, so "QUI=" has end 3
    	 * and gives 3 - 1 = 2 bytes. Null or empty input returns null.
    	 */
    	private static byte[] decodeBase64(String orginStr) throws UnsupportedEncodingException{
		byte[] bytes; 
		byte[] tmp = null;

		int k, l, end;
  
        	if(orginStr == null || orginStr.length() == 0)
            		return null;
         	bytes = orginStr.getBytes("euc-kr");

       	  	end = bytes.length;
      		while(bytes[end-1] == '=' )
        		end--;
        	tmp = new byte[end - bytes.length/4];
        
         	for(int i=0; i<bytes.length; i++)
           		bytes[i] = base64Reverse[bytes[i]];
        
        	int nBlockFrm;
		// The loop handles whole 3-byte groups from 4 characters; l < k keeps l + 2 inside tmp.
		k = tmp.length - 2;
        	for(l=0, nBlockFrm=0; l<k; l+=3, nBlockFrm+=4){
      			tmp[l]   = (byte)(((bytes[nBlockFrm]<<2) & 0xff) |
				((bytes[nBlockFrm+1]>>>4) & 0x3));
			tmp[l+1] = (byte)(((bytes[nBlockFrm+1]<<4) & 0xff) |
				((bytes[nBlockFrm+2]>>>2) & 0xf));
       	      			tmp[l+2] = (byte)(((bytes[nBlockFrm+2]<<6) & 0xff) |
				(bytes[nBlockFrm+3] & 0x3f)); 
      		}

      		// Handles the one or two bytes left by padding: the first if writes a byte from two
      		// characters, the second a further byte using the third character.
      		if(l<tmp.length)
			tmp[l] = (byte)(((bytes[nBlockFrm]<<2) & 0xff) |
				((bytes[nBlockFrm+1]>>>4) & 0x3)); 
      		if(++l<tmp.length)
			tmp[l] = (byte)(((bytes[nBlockFrm+1]<<4) & 0xff) |
				((bytes[nBlockFrm+2]>>>2) & 0xf)); 
		return tmp;
   	}

   	/**
   	 * Packs each 3 bytes into 4 alphabet characters and pads with '=' to a multiple of 4. For
   	 * example, 4 input bytes give ((4+2)/3)*4 = 8 characters, the last two '='. Empty input
   	 * returns null.
   	 */
   	private static String encodeBase64(byte[] bytes) throws UnsupportedEncodingException{
		byte[] tmp;
		int i,k,l,end;

		if(bytes.length == 0)
			return null;
	
		end = ((bytes.length+2) / 3) << 2;
		tmp = new byte[end];
         
		k = bytes.length - 2;
      		for(i=0, l=0; i<k; i+=3){
			tmp[l++] = base64Alphabet[(bytes[i]>>>2) & 0x3f];
			// The & 0x0f after >>> drops the sign-extended bits of a negative byte, so only its
			// high nibble is used.
			tmp[l++] = base64Alphabet[((bytes[i]<<4) & 0x3f 
				| (bytes[i+1]>>>4 & 0x0f))];
			tmp[l++] = base64Alphabet[((bytes[i+1]<<2) & 0x3f 
				| (bytes[i+2]>>>6 & 0x03))];
			tmp[l++] = base64Alphabet[bytes[i+2] & 0x3f]; 
      		}

      		// One leftover byte gives two characters and two leftover bytes give three; the rest
      		// of tmp becomes '='.
      		if(i < bytes.length){
			tmp[l++] = base64Alphabet[(bytes[i]>>>2) & 0x3f];
         		if(i<bytes.length-1){
            			tmp[l++] = base64Alphabet[((bytes[i]<<4) & 0x3f
						| (bytes[i+1]>>>4 & 0x0f))];
       	      			tmp[l++] = base64Alphabet[((bytes[i+1]<<2) & 0x3f)];
         		}else
            			tmp[l++] = base64Alphabet[(bytes[i]<<4) & 0x3f];
      		}

      		while(l<tmp.length)
         		tmp[l++] = '=';

		return new String(tmp, "euc-kr");
   	}


    	/**
    	 * Returns 20 fresh SecureRandom bytes, the same amount fnRequest draws inline.
    	 */
    	private static byte[] generateRandomBytes()
    	{
		SecureRandom srand = new SecureRandom();
		byte pbData[] = new byte[20];
		srand.nextBytes(pbData);
    		return pbData;
    	}

    	/**
    	 * Returns the 32-byte digest, or null if the SHA-256 algorithm cannot be obtained.
    	 */
    	private static byte[] sha256Bytes(byte[] pbData){
    		MessageDigest        sha256;
    		boolean              bSuccess = true;
    		byte[]               pbHash = null;
    		try{
			sha256 = MessageDigest.getInstance("SHA-256");
    			sha256.reset();
    			sha256.update(pbData);
    			pbHash = sha256.digest();
    		}
    		catch(Exception e){
			bSuccess = false;
    		}
	
    		if(bSuccess)
    			return pbHash;
    		else
    			return null;
    	}

    	private static byte[] sha256Text(String strText){
		return sha256Bytes(strText.getBytes());
    	}

    	/**
    	 * Compares the first 32 bytes of pbHash1 with pbHash2, which must be exactly 32 bytes
    	 * long; it stops at the first differing byte.
    	 */
    	private static boolean hashMatches(byte[] pbHash1, byte[] pbHash2){
		int  i;
	
    		if (pbHash2.length != cms_sig_max)
			return false;

    		for (i=0; i<cms_sig_max;i++ )
	    		if (pbHash1[i] != pbHash2[i])
	            			return false;
	    	return true;
    	}

    	/**
    	 * Runs AES from SunJCE with a 16-byte key and IV, CBC mode and PKCS5 padding; any failure
    	 * prints a stack trace and returns null, which fnRequest reports as -2.
    	 */
    	private static byte[] aesEncrypt(byte[] pbKey, byte[] pbIV, byte[] pbData){
	    	Cipher		aes;
    		SecretKeySpec 	key;
    		boolean 	bSuccess = true;
    		byte[] 		pbEncData = null;
    		try{
	    		key = new SecretKeySpec(pbKey, "AES");
	    		aes = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
    			aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(pbIV));
	    		pbEncData = aes.doFinal(pbData);
    		} catch(Exception e){
			e.printStackTrace();
			bSuccess = false;
    		}
    		if(bSuccess)
    			return pbEncData;
    		else
    			return null;
    	}
  
    	/**
    	 * Mirror of aesEncrypt; a wrong key or corrupted input normally fails padding removal and
    	 * yields null rather than an exception.
    	 */
    	private static byte[] aesDecrypt(byte[] pbKey, byte[] pbIV, byte[] pbEncData){
    		Cipher 		aes;
    		SecretKeySpec 	key;
    		boolean 	bSuccess = true;
    		byte[] 		pbDecData = null;
    		try{
    			key = new SecretKeySpec(pbKey, "AES");
    			aes = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE" );
    			aes.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(pbIV));
    			pbDecData = aes.doFinal(pbEncData);
		} catch(Exception e){
    	  			e.printStackTrace();
    	  			bSuccess = false;
    		}
    		if(bSuccess)
    		  	return pbDecData;
    		else
    		  	return null;
    	}
  
    	/**
    	 * Returns 0 when byte 0 equals cms_version, -7 when it differs, and -8 for null input or
    	 * fewer than 3 bytes; bytes 1 and 2 are not tested.
    	 */
    	private static int checkHeader(byte arrData[]){
    		try	{
    			if (arrData != null && arrData.length >= 3){
           				if( arrData[0] == cms_version )
        				{
        				}
	  			else {
    						return -7;
    					} 
    				} 
    			else {
    				return -8;
    			} 
    		} catch (Exception e){
    			return -8;
    		}
    		return 0;
    	}

 	/**
 	 * Returns the local host address padded with spaces, or cut, to exactly 15 characters; an
 	 * 8-character address gets 16 - 8 - 1 = 7 spaces. If the lookup fails it uses
 	 * "UNKNOWN_ADDRESS", which is already 15 characters.
 	 */
 	private static String getLocalIpPadding(){
		String ClientIP;

		try {
		      InetAddress ia = InetAddress.getLocalHost(); 
		      ClientIP = ia.getHostAddress(); 
		} catch ( Exception e ){
			 				//// 로컬 주소 조회 실패
			 				ClientIP = "UNKNOWN_ADDRESS";
		}

		int nSpaceLen = 16-ClientIP.length()-1;

		if ( nSpaceLen>0 ){
			for ( int i=0; i<nSpaceLen; i++ ){
				ClientIP =  ClientIP +" ";
			}
		}

		return ClientIP.substring(0,15);
   	}
}
